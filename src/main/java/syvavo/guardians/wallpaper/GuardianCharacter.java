package syvavo.guardians.wallpaper;

import android.opengl.GLES20;

import valrarix._engine30.AnimPlayer;
import valrarix._engine30.Color4;
import valrarix._engine30.DebugUtil;
import valrarix._engine30.GlApi;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Oscillator;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Vector3;

/**
 * This class holds a character's slide, shadow, overlay sequence and tap state, and draws each of
 * them. update() must run before the draw calls each frame.
 */
public class GuardianCharacter {

    // --- animation data tables ---
    //
    // Each keyframe set maps the normalized progress (0..1) of the overlay
    // sequence onto a layer's position offset and value.

    private final static ValueKeyframe leftFadeAnim = new ValueKeyframe(
            0.35f, 0.65f,
            new Vector3(0.0f, 0.0f, 0.0f), new Vector3(-0.07f, 0.0f, 0.0f),
            1.0f, 1.0f, 0.0f);

    private final static ValueKeyframe rightFadeAnim = new ValueKeyframe(
            0.35f, 0.50f,
            new Vector3(0.0f, 0.0f, 0.0f), new Vector3(0.35f, 0.0f, 0.0f),
            1.0f, 0.0f, 0.0f);

    private final static ValueKeyframe centerPulseAnim = new ValueKeyframe(
            0.50f, 0.65f,
            new Vector3(0.35f, 0.0f, 0.0f),      // start point offset
            new Vector3(0.0f, 0.0f, 0.0f),       // end point offset
            0.0f, 1.0f, 0.55f);

    private final static ValueKeyframe bottomAnim = new ValueKeyframe(
            0.15f, 0.25f,
            new Vector3(0.0f, 0.0f, 0.0f),          // start point
            new Vector3(-0.35f, 0.0f, 0.0f),        // end point
            1.0f, 0.0f, 0.0f);

    private final static ValueKeyframe topAnim = new ValueKeyframe(
            0.25f, 0.35f,
            new Vector3(-0.35f, 0.0f, 0.0f), new Vector3(0.0f, 0.0f, 0.0f),
            0.0f, 1.0f, 0.0f);

    protected float offsetX = 0; // the main slide offset
    protected SlideState mainSlide = SlideState.Normal; // the main slide state
    protected boolean visible = true; // if false, character will not be drawn
    protected boolean paused = false;
    protected float interpolatedOffset = 0.0f;
    protected float startOffset = 0.0f;   // offset when we start the absolute animation step
    protected float endOffset = 0.0f;     // offset where we stop the absolute animation step

    protected float shadowAlpha = 0.0f;
    protected float targetShadowAlpha = 0.0f;
    protected float slideProgress = 0.0f;

    private SlideState messageSlide = SlideState.Normal; // message slide at start of animation
    private boolean messageVisible = true;
    private float messageOffset = 0.0f;                // message slide pos
    private float messageAlpha = 0.0f;                 // message fade level (for slide in/out)
    private SlideState overlaySlide = SlideState.Normal; // overlay slide at start of animation
    private boolean overlayVisible = true;
    private float tintOffset = 0.0f;
    private float tintAlpha = 0.0f;                    // scan overlay level (for slide in/out)

    // --- overlay sequence (starts when the overlay has slid in) ---

    private boolean fadeActive  = false;           // true while the sequence runs
    private float   fadeTime    = 0.0f;            // elapsed time in sequence (0..MASTER_ROUNDTRIP_S)
    private static final float MASTER_ROUNDTRIP_S = 4.5f;  // sequence length in seconds

    private LayerState overlayLayer = new LayerState();
    private LayerState cardTintLayer = new LayerState();
    private LayerState mirrorTintLayer = new LayerState();
    private LayerState xrayLayer = new LayerState();
    private LayerState portraitLayer = new LayerState();

    private AnimPlayer mirrorSparkles = new AnimPlayer(1, 50, 1.7f, false);
    private AnimPlayer xraySparkles = new AnimPlayer(1, 50, 2.0f, false);

    // Small per-axis oscillation added to the overlay positions
    private Vector3 jitter = new Vector3(0, 0, 0);

    // Touch/focus control fields:
    
    public float depthOffset = 0.0f; // how far toward camera this char is drawn (higher = toward camera)
    public Color4 clipLeft = new Color4(-999f, -999f, -999f, 1f);
    public Color4 clipRight = new Color4(-999f, -999f, -999f, 1f);
    public Color4 clipTop = new Color4(-999f, -999f, -999f, 1f);
    public Color4 clipBottom = new Color4(-999f, -999f, -999f, 1f);
    public Color4 clipCenter = new Color4(-999f, -999f, -999f, 1f);

    // --- tap state ---
    public float touchSlop = 0.15f;
    /** Set by the first tap; cleared on timer expiry or by a second tap. */
    protected boolean tapPending = false;

    /** Elapsed time since the first tap; the pending tap expires after 0.225 s. */
    protected float tapTimer = 0.0f;
    // --- cached texture names ---

    protected final String baseName;
    protected final String meshName; // e.g. "cc_mesh"
    protected final String shadowName; // e.g. "cc_shadow"
    protected final String guardiansName; // e.g. "guardians_cc"
    protected final String silhouetteName; // e.g. "guardians_cc_sil"
    protected final String overlayName; // e.g. "overlay_basic_cc"
    protected final String scanName; // e.g. "scan_graphics_cc"
    protected final String details1Name; // e.g. "cc_details1"
    protected final String details2Name; // e.g. "cc_details2"
    protected final String nameSpriteName; // e.g. "cc_name"
    protected final String faceRecognitionName; // e.g. "cc_face_recognition"
    protected final String geneticsName; // e.g. "cc_genetics"
    protected final String portraitName; // e.g. "cc_portrait"
    protected final String printsName; // e.g. "cc_prints"
    protected final String xrayName; // e.g. "cc_xray"

    // --- unit properties ---
    public Vector3 position;
    // Bounds projected to screen space for touch hit testing:
    public float leftLimit;
    public float rightLimit;
    public float topLimit;
    public float bottomLimit;

    // --- texture names ---
    protected final String tintName; // e.g. "guardians_cc_tint"

    // Indexed by floor(10 * battery level); the two lowest entries share the first fill sprite.
    private static final String[] batteryFillSprites = {
            "battery_fill_1",
            "battery_fill_1",
            "battery_fill_2",
            "battery_fill_3",
            "battery_fill_4",
            "battery_fill_5",
            "battery_fill_6",
            "battery_fill_7",
            "battery_fill_8",
            "battery_fill_9",
    };

    /**
     * The texture and mesh names are all derived from bName. The tint may be null, in which case
     * no tint is loaded or drawn.
     */
    public GuardianCharacter(String bName, Vector3 pos, float depth, float leftLim, float rightLim,
            float topLim, float bottomLim, String tint) {
        baseName = bName;

        meshName = bName + "_mesh";
        shadowName = bName + "_shadow";
        guardiansName = "guardians_" + bName;
        silhouetteName = guardiansName + "_sil";
        overlayName = "overlay_basic_" + bName;
        scanName = "scan_graphics_" + bName;
        details1Name = bName + "_details1";
        details2Name = bName + "_details2";
        nameSpriteName = bName + "_name";
        faceRecognitionName = bName + "_face_recognition";
        geneticsName = bName + "_genetics";
        portraitName = bName + "_portrait";
        printsName = bName + "_prints";
        xrayName = bName + "_xray";
        // the unit's position in the game world
        position = pos;
        // how far this character is drawn toward the camera (larger = more toward camera).
        depthOffset = depth;

        // the limits used to compute the touch bounds
        leftLimit = leftLim;
        rightLimit = rightLim;
        topLimit = topLim;
        bottomLimit = bottomLim;
        tintName = tint;
    }

    public static void loadSharedTextures(RenderContext rc) {
        rc.textures.load("battery", false, true);
        rc.textures.load("messages", false, true);
        rc.textures.load("overlay_threshold_map", false, true);
        rc.textures.load("guardians_shadows", false, true);
    }

    public static void registerSharedFrames(RenderContext rc) {
        rc.meshes.load("battery_frame");
        rc.meshes.load("messages_frame");
        rc.meshes.load("messages_email");
        rc.meshes.load("messages_phone");
        rc.meshes.load("messages_text");
        // This loads battery_fill_1 through battery_fill_9, the names used by batteryFillSprites.
        for (int i = 0; i < 9; i++) {
            rc.meshes.load("battery_fill_" + (i + 1));
        }
        rc.meshes.load("battery_icon_normal");
        rc.meshes.load("battery_icon_charge");
    }

    private void beginFadeIn() {
        fadeActive = true;
        fadeTime   = 0.0f;
    }

    private void resetAnimations() {
        fadeActive = false;
        fadeTime   = 0.0f;

        leftFadeAnim.interpolate(0.0f, overlayLayer);
        rightFadeAnim.interpolate(0.0f, cardTintLayer);
        centerPulseAnim.interpolate(0.0f, mirrorTintLayer);
        bottomAnim.interpolate(0.0f, xrayLayer);
        topAnim.interpolate(0.0f, portraitLayer);

        mirrorSparkles.reset();
        xraySparkles.reset();
    }

    /** Returns the adjusted slide offset only, based on slide offset and state.
     * @param slideState the state of the slide offset
     * @param currentOffset the current slide offset prior to adjustment
     * @param progressValue the animation progress value (0-1)
     * @return the new adjusted slide offset */
    protected float slideOffset(final SlideState slideState, float currentOffset,
            final float progressValue) {
        if (slideState == SlideState.Normal) {
            currentOffset = 0.0f;
        } else if (slideState == SlideState.SlidingOutLeft) {
            // Sliding out left goes from 0 to -offset as progress goes from 0 to 1. With 0.5 and
            // progress 0.4, the result is -0.2.
            currentOffset *= -1.0f * progressValue;
        } else if (slideState == SlideState.Left) {
            currentOffset *= -1.0f;
        } else if (slideState == SlideState.SlidingInLeft) {
            // Sliding in left goes from -offset back to 0. With 0.5 and progress 0.4, the result
            // is -0.3.
            currentOffset *= (1.0f - progressValue) * -1.0f;
        } else if (slideState == SlideState.SlidingOutRight) {
            currentOffset *= progressValue;
        } else if (slideState == SlideState.Right) {
            // Right: keep original
        } else if (slideState == SlideState.SlidingInRight) {
            // Sliding in right goes from +offset back to 0 as progress reaches 1.
            currentOffset *= 1.0f - progressValue;
        } else {
            currentOffset = 0.0f;
        }
        return currentOffset;
    }

    public void snapToCurrent() {
        startOffset = interpolatedOffset;
    }

    public void update(float deltaSeconds) {
        // Tap timeout
        if (tapPending) {
            tapTimer += deltaSeconds;
            // A second tap must land within 0.225 s of the first to count as a confirmed tap.
            if (tapTimer > 0.225f) {
                tapPending = false;
                tapTimer = 0.0f;
                onTapTimeout(); // hook for subclasses
            }
        }
        // Ease the shadow toward its target
        shadowAlpha += (targetShadowAlpha - shadowAlpha) * (2.5f * deltaSeconds);
        offsetX = slideOffset(mainSlide, 0.5f, slideProgress);
        // Apply state-based offsets and alpha values to all overlay elements
        messageOffset = slideOffset(messageSlide, 0.5f, slideProgress);
        // The alpha is 1 minus the slide distance normalised to 1. It is fully opaque when Normal
        // and 0 when fully off to either side.
        messageAlpha = 1 - Math.abs(slideOffset(messageSlide, 1.0f, slideProgress));
        // The abs keeps the tint offset non-negative whichever side it slides to. Callers add or
        // subtract it to choose a direction.
        tintOffset = Math.abs(slideOffset(overlaySlide, 1.0f, slideProgress));
        tintAlpha = 1 - Math.abs(slideOffset(overlaySlide, 1.0f, slideProgress));

        // Overlay sequence, runs after the overlay has slid in
        if (fadeActive) {
            fadeTime += deltaSeconds;
            // Clamping to the sequence length stops the sequence, and it leaves t at exactly 1 so
            // the layers hold their final keyframe values.
            if (fadeTime >= MASTER_ROUNDTRIP_S) {
                fadeTime   = MASTER_ROUNDTRIP_S;
                fadeActive = false;
            }
            float t = fadeTime / MASTER_ROUNDTRIP_S; // 0..1

            leftFadeAnim.interpolate(t, overlayLayer);
            rightFadeAnim.interpolate(t, cardTintLayer);
            centerPulseAnim.interpolate(t, mirrorTintLayer);
            bottomAnim.interpolate(t, xrayLayer);
            topAnim.interpolate(t, portraitLayer);

            // The sparkle animations advance only while their layer is active, so they stay frozen
            // outside their keyframe window.
            if (cardTintLayer.active)
                mirrorSparkles.advance(deltaSeconds);
            if (mirrorTintLayer.active)
                xraySparkles.advance(deltaSeconds);
        }

        // Cycle the graphics noise jitter offset for 3 axis
        jitter.x = Oscillator.wave( 0.0f, 0.003f, 0.2f, 0.6f );
        jitter.y = Oscillator.wave( 0.0f, 0.003f, 0.3f, 0.5f );
        jitter.z = Oscillator.wave( 0.0f, 0.003f, 0.6f, 0.4f );
    }

    public void drawOverlay(RenderContext rc, float batteryLevel, boolean charging, Color4 batteryTint,
            boolean hasText, boolean hasEmail, boolean hasPhone) {
        if (!overlayVisible) return;

        // Sequence progress (0..1). Active layers are interpolated in update().
        float t = fadeTime / MASTER_ROUNDTRIP_S;
        // The base overlay alpha is 0 up to t = 0.35, ramps up from 0 to 1 over 0.35..0.65 (lerp
        // weighs its first argument by t), then ramps down from 1 to 0 over 0.65..0.85, and is 0
        // from 0.85 on. For example, t = 0.5 gives 0.15/0.3 = 0.5.
        float baseOverlayAlpha = (t <= 0.35f || t >= 0.85f) ? 0.0f
                : (t < 0.65f ? DebugUtil.lerp(1.0f, 0.0f, (t - 0.35f) / 0.29999998f)
                             : (t > 0.65f ? DebugUtil.lerp(0.0f, 1.0f, (t - 0.65f) / 0.20000005f) : 1.0f));
        // details1 up to t = 0.66, details2 after that
        String pName = (t <= 0.66f) ? details1Name : details2Name;

        // === Details and name ===
        {
            ShaderProgram ovr = rc.shaders.getProgram("overlay");
            rc.useShader(ovr);

            float decayAlpha = baseOverlayAlpha;
            ovr.setUniform1f(40, decayAlpha);
            ovr.setUniform1f(36, tintAlpha * overlayLayer.value);
            
            rc.resetTransform();
            rc.translate(position.x+jitter.x-tintOffset+overlayLayer.position.x,
                 position.y+overlayLayer.position.y, position.z+jitter.z+overlayLayer.position.z+depthOffset);
            ovr.setUniform1i(15, 0); // index "original buffer"
            rc.textures.bind(scanName);
            ovr.setUniform1i(21, 1); // index second slot for deform layer
            rc.textures.bind("overlay_threshold_map");
            // the overlay graphics; affected by texture bindings in the ShaderProgram
            rc.drawMesh(rc.meshes.get(pName));
            
            rc.drawMesh(rc.meshes.get(nameSpriteName));
        }

        // === Prints and genetics ===
        {
            ShaderProgram tnt = rc.shaders.getProgram("tint");
            rc.useShader(tnt);
            tnt.setUniform4f(42, tintAlpha * cardTintLayer.value,
                                    tintAlpha * cardTintLayer.value,
                                    tintAlpha * cardTintLayer.value,
                                    tintAlpha * cardTintLayer.value);
            
            rc.resetTransform();
            rc.translate( position.x + jitter.y + tintOffset + cardTintLayer.position.x,
                  position.y + cardTintLayer.position.y,
                  position.z + jitter.x + cardTintLayer.position.z + depthOffset );
            tnt.setUniform1i(15, 0); // index "original buffer"
            rc.textures.bind(scanName);
            rc.drawAnimatedMesh(rc.meshes.get(printsName), mirrorSparkles.getCurrentFrame(), mirrorSparkles.getNextFrame(), mirrorSparkles.getFraction());

            ShaderProgram tnt2 = rc.shaders.getProgram("tint");
            rc.useShader(tnt2);
            tnt2.setUniform4f(42, tintAlpha * mirrorTintLayer.value,
                                     tintAlpha * mirrorTintLayer.value,
                                     tintAlpha * mirrorTintLayer.value,
                                     tintAlpha * mirrorTintLayer.value);
            
            rc.resetTransform();
            rc.translate( position.x + jitter.z + tintOffset + mirrorTintLayer.position.x,
                  position.y + mirrorTintLayer.position.y,
                  position.z - jitter.x + mirrorTintLayer.position.z + depthOffset );
            tnt2.setUniform1i(15, 0); // index "original buffer"
            rc.textures.bind(scanName);
            rc.drawAnimatedMesh(rc.meshes.get(geneticsName), xraySparkles.getCurrentFrame(), xraySparkles.getNextFrame(), xraySparkles.getFraction());
        }

        // === Xray and face recognition ===
        {
            ShaderProgram xrayMesh = rc.shaders.getProgram("overlay");
            rc.useShader(xrayMesh);
            // The xray alpha is 1 up to t = 0.60, ramps from 1 to 0 over 0.60..0.85, and is 0 from
            // 0.85 on.
            float xrayAlpha = t <= 0.60f ? 1.0f
                    : (t < 0.85f ? DebugUtil.lerp(0.0f, 1.0f, (t - 0.60f) / 0.25f)
                                  : 0.0f);
            xrayMesh.setUniform1f(40, xrayAlpha);
            xrayMesh.setUniform1f(36, tintAlpha);
            rc.resetTransform();
            rc.translate( position.x + jitter.y - tintOffset,
                  position.y, position.z - jitter.z + depthOffset );
            xrayMesh.setUniform1i(15, 0);
            rc.textures.bind(scanName);
            xrayMesh.setUniform1i(21, 1); // index second slot for deform layer
            rc.textures.bind("overlay_threshold_map");
            rc.drawMesh(rc.meshes.get(xrayName));

            ShaderProgram tint = rc.shaders.getProgram("tint");
            rc.useShader(tint);
            tint.setUniform4f(42, tintAlpha * xrayLayer.value,
                    tintAlpha * xrayLayer.value,
                    tintAlpha * xrayLayer.value,
                    tintAlpha * xrayLayer.value);
            rc.resetTransform();
            rc.translate(position.x - tintOffset + xrayLayer.position.x, position.y + xrayLayer.position.y,
                    position.z + xrayLayer.position.z + depthOffset);
            tint.setUniform1i(15, 0); // index "original buffer"
            rc.textures.bind(scanName);
            
            rc.drawMesh(rc.meshes.get(faceRecognitionName));
        }

        // === Portrait ===
        {
            ShaderProgram ovr = rc.shaders.getProgram("overlay");
            rc.useShader(ovr);
            // The portrait is hidden up to t = 0.45, fades in from 0 to 1 over 0.45..0.59, and is
            // fully shown after that.
            float portraitAlpha = t <= 0.45f ? 0.0f
                    : (t < 0.59f ? DebugUtil.lerp(1.0f, 0.0f, (t - 0.45f) / 0.13999999f)
                                  : 1.0f);
            ovr.setUniform1f(40, portraitAlpha);
            ovr.setUniform1f(36, tintAlpha * portraitLayer.value);
            rc.resetTransform();
            rc.translate( position.x - jitter.z - tintOffset + portraitLayer.position.x,
                  position.y + portraitLayer.position.y, position.z - jitter.y + portraitLayer.position.z + depthOffset );
            ovr.setUniform1i(15, 0);
            rc.textures.bind(scanName);
            ovr.setUniform1i(21, 1); // index second slot for deform layer
            rc.textures.bind("overlay_threshold_map");
            rc.drawMesh(rc.meshes.get(portraitName));
        }

        // === Battery + messages ===
        {
            ShaderProgram tnt = rc.shaders.getProgram("tint");
            rc.useShader(tnt);
            tnt.setUniform4f(42, tintAlpha, tintAlpha, tintAlpha, tintAlpha);
            rc.resetTransform();
            rc.translate(position.x - jitter.z - tintOffset, position.y, position.z - jitter.x + depthOffset);
            tnt.setUniform1i(15, 0); // index "original buffer"
            rc.textures.bind("battery");
            rc.drawMesh(rc.meshes.get("battery_frame"));
            rc.drawMesh(rc.meshes.get("battery_icon_normal"));
            // pulse the charging icon on top of the normal one
            if (charging) {
                float rA = Oscillator.wave(0.5f, 0.5f, 0f, 0.70f);
                tnt.setUniform4f(42, rA * tintAlpha, rA * tintAlpha, rA * tintAlpha, rA * tintAlpha);
                rc.drawMesh(rc.meshes.get("battery_icon_charge"));
            }
            // Below 0.1 no fill is drawn. This guard also keeps entry 0 from ever being reached
            // through this path.
            if (batteryLevel >= 0.1f) {
                tnt.setUniform4f(42, tintAlpha * batteryTint.red, tintAlpha * batteryTint.green,
                        tintAlpha * batteryTint.blue, tintAlpha * batteryTint.alpha);
                // The fill index is floor(10 * level), capped at 9, so a full battery (1.0) uses
                // entry 9 rather than going out of range. For example, a level of 0.47 gives index
                // 4, which is "battery_fill_4".
                rc.drawMesh(rc.meshes.get(batteryFillSprites[(int)Math.min(Math.floor(10.0f * batteryLevel), 9)]));
            }

            ShaderProgram tnt2 = rc.shaders.getProgram("tint");
            rc.useShader(tnt2);
            tnt2.setUniform4f(42, tintAlpha, tintAlpha, tintAlpha, tintAlpha);
            rc.resetTransform();
            rc.translate(position.x - jitter.z + tintOffset, position.y, position.z - jitter.x + depthOffset);
            tnt2.setUniform1i(15, 0); // index "original buffer"
            rc.textures.bind("messages");
            rc.drawMesh(rc.meshes.get("messages_frame"));
            if (hasEmail) {
                 rc.drawMesh(rc.meshes.get("messages_email"));
            }
            if (hasText) {
                 rc.drawMesh(rc.meshes.get("messages_text"));
            }
            if (hasPhone) {
                 rc.drawMesh(rc.meshes.get("messages_phone"));
            }
        }
    }

    // --- touch / tap handling ---

    /**
     * Check if a touch at (x, y) lies inside the projected touch bounds of this character.
     * A hit while a tap is pending calls onTapConfirmed(); otherwise a hit starts
     * a new pending tap, which expires in update().
     * @param x           touch x
     * @param y           touch y
     * @param downX       unused
     * @param isDown      unused
     * @param touchId     unused
     * @return true if the touch landed on this character
     */
    public boolean checkTouch(float x, float y, float downX, boolean isDown, int touchId) {
        // The hit test compares the projected y of the left and right limits and the projected x
        // of the top and bottom limits; an unprojectable limit is set to -999, which makes the
        // test fail.
        boolean hitTest = clipLeft.green > y && clipRight.green < y && clipBottom.red > x && clipTop.red < x;

        // A hit while a tap is pending confirms it. A miss leaves any pending tap to run out on
        // the timer.
        if (hitTest && tapPending) {
            // Second tap
            tapPending = false;
            tapTimer = 0.0f;
            onTapConfirmed(); // hook for subclasses
        } else if (hitTest) {
            // First tap: start the pending window
            tapPending = true;
            tapTimer = 0.0f;
        }
        return hitTest;
    }

    /**
     * Initiate a slide-out-left or slide-out-right animation.
     */
    public void slideOut(boolean toRight) {
        mainSlide = toRight ? SlideState.SlidingOutRight : SlideState.SlidingOutLeft;
    }
    
    /** Slide back in from the side the character left toward.
     * Only acts when main slide is offscreen or in the process of offscreen move operation. */
    public void slideIn() {
        // Calls made while the character is Normal or already sliding in are ignored.
        if (mainSlide == SlideState.SlidingOutRight || mainSlide == SlideState.Right) {
            mainSlide = SlideState.SlidingInRight;
        }
        else if (mainSlide == SlideState.SlidingOutLeft || mainSlide == SlideState.Left) {
            mainSlide = SlideState.SlidingInLeft;
        }
    }

    public void setProgress(float progress) {
        this.slideProgress = progress;
        // Lerp between startOffset and endOffset
        this.interpolatedOffset = startOffset + (endOffset - startOffset) * progress;

        // When the slide ends, settle each sliding state into its final state
        if (progress >= 1.0f) {
            if (mainSlide == SlideState.SlidingOutLeft) {
                mainSlide = SlideState.Left;
            } else if (mainSlide == SlideState.SlidingOutRight) {
                mainSlide = SlideState.Right;
            } else if (mainSlide == SlideState.SlidingInLeft || mainSlide == SlideState.SlidingInRight) {
                mainSlide = SlideState.Normal;
            }
            if (messageSlide == SlideState.SlidingOutLeft) {
                messageSlide = SlideState.Left;
            } else if (messageSlide == SlideState.SlidingOutRight) {
                messageSlide = SlideState.Right;
            } else if (messageSlide == SlideState.SlidingInLeft || messageSlide == SlideState.SlidingInRight) {
                messageSlide = SlideState.Normal;
            }
            if (overlaySlide == SlideState.SlidingOutLeft) {
                overlaySlide = SlideState.Left;
                // Once the overlay has fully left, the sequence and the layers are rewound so the
                // next slide-in starts from t = 0.
                resetAnimations();
            } else if (overlaySlide == SlideState.SlidingOutRight) {
                overlaySlide = SlideState.Right;
                resetAnimations();
            } else if (overlaySlide == SlideState.SlidingInLeft || overlaySlide == SlideState.SlidingInRight) {
                overlaySlide = SlideState.Normal;
                // The overlay sequence starts only after the overlay has finished sliding in.
                beginFadeIn();
            }
        }
    }

    public void setMessageSlideIn(boolean toRight) {
        messageSlide = toRight ? SlideState.SlidingInRight : SlideState.SlidingInLeft;
    }

    public void dismissOverlay() {
        // The overlay is dismissed only from rest, so a dismiss during a slide is ignored.
        if (overlaySlide == SlideState.Normal) {
            overlaySlide = SlideState.SlidingOutRight;
        }
    }

    public void setShadowTarget(float elevationAlpha) {
        this.targetShadowAlpha = elevationAlpha;
    }

    public void drawShadow(RenderContext rc) {
        if (!visible) return;
        GlApi.instance.enable(GLES20.GL_BLEND);
        // This is multiplicative darkening: the destination is scaled by 1 minus the shade colour.
        // The shade ranges from 0.284 at shadowAlpha 0 to 0.75 at shadowAlpha 1.
        GlApi.instance.setBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_COLOR);
        rc.resetTransform();
        rc.translate(position.x + offsetX, position.y, position.z);
        ShaderProgram tnt2 = rc.shaders.getProgram("tint");
        rc.useShader(tnt2);
        float shade = DebugUtil.lerp( 0.75f, 0.284f, shadowAlpha );
        tnt2.setUniform4f(42, shade, shade, shade, 1.0f);
        tnt2.setUniform1i(15, 0); // index "original buffer"
        rc.textures.bind("guardians_shadows");
        rc.drawMesh(rc.meshes.get(shadowName));
    }

    /** Direction the message panel is exiting toward.
     * @param toRight true = exit right side, false = exit left side */
    public void setMessageSlideOut(boolean toRight) {
        // A panel already resting on the target side is not set to slide out again.
        if (toRight && messageSlide != SlideState.Right) {
            messageSlide = SlideState.SlidingOutRight;
        } else if (!toRight && messageSlide != SlideState.Left) {
            messageSlide = SlideState.SlidingOutLeft;
        }
    }

    protected void onTapTimeout() {}

    public void drawCharacter(RenderContext rc) {
        if (visible) {
            GlApi.instance.enable(GLES20.GL_BLEND);
            GlApi.instance.setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            rc.resetTransform();
            rc.translate( position.x + offsetX, position.y, position.z );

            // Draw the main mesh
            ShaderProgram msh = rc.shaders.getProgram("character");
            rc.useShader(msh);
            msh.setUniform1i(15, 0); // index "original buffer"
            rc.textures.bind(guardiansName);
            msh.setUniform1i(21, 1); // second slot: silhouette
            rc.textures.bind(silhouetteName);
            msh.setUniform1f(36, 1.0f - shadowAlpha);
            rc.drawMesh(rc.meshes.get(meshName));

            // Handle tint
            if (tintName != null) {
                // This blend is additive, with the destination attenuated by the source colour, so
                // the pulsing tint brightens the character.
                GlApi.instance.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
                ShaderProgram tnt = rc.shaders.getProgram("tint");
                rc.useShader(tnt);
                tnt.setUniform1i(15, 0); // index "original buffer"
                rc.textures.bind(tintName);
                float or = Oscillator.wave( 0.5f, 0.5f, 0.0f, 0.25f );
                tnt.setUniform4f(42, 0.933f*or, 0.242f*or, 0.242f*or, 1f);
                rc.drawMesh(rc.meshes.get(tintName));
            }
        }
        // The touch bounds are refreshed even when the character is hidden, so hit testing follows
        // the current position.
        this.updateTouchBounds(rc);
    }

    /** @param directionRight when true, the overlay sequence starts right away */
    public void setOverlaySlideIn(boolean directionRight) {
        // A Normal overlay stays Normal. Any other state is restarted as a slide-in from the
        // right, whichever side it left from.
        if (overlaySlide != SlideState.Normal) overlaySlide = SlideState.SlidingInRight;
        if (directionRight) beginFadeIn();
    }

    protected void onTapConfirmed() {
        // Override in subclasses to play character-specific sound
    }

    public void loadCharacterTextures(RenderContext rc) {
        rc.textures.load(guardiansName,false,true);
        rc.textures.load(silhouetteName,false,true);
        if( tintName != null ) {
            rc.textures.load(tintName,false,true);
        }
        rc.textures.load(overlayName,false,true);
        rc.textures.load(scanName,false,true);
    }

    public void registerCharacterFrames(RenderContext rc) {
        rc.meshes.load(meshName);
        rc.meshes.load(shadowName);
        if (tintName != null) {
            rc.meshes.load(tintName);
        }

        rc.meshes.load(details1Name);
        rc.meshes.load(details2Name);
        rc.meshes.load(nameSpriteName);
        rc.meshes.load(faceRecognitionName);
        rc.meshes.load(geneticsName);
        rc.meshes.load(portraitName);
        rc.meshes.load(printsName);
        rc.meshes.load(xrayName);
    }
    
    /** Calculate where the screen clip planes are right now from the current unit position. */
    protected void updateTouchBounds(RenderContext pipe) {
        if (clipLeft == null) {
            clipLeft = new Color4();
        }
        if (clipRight == null) {
            clipRight = new Color4();
        }
        if (clipTop == null) {
            clipTop = new Color4();
        }
        if (clipBottom == null) {
            clipBottom = new Color4();
        }
        // Each limit is a point on a single axis of the character's local space. It is projected
        // through the current transform, which the draw calls above have set.
        clipLeft.set(0.0f, 0.0f, leftLimit, 1.0f);
        clipRight.set(0.0f, 0.0f, rightLimit, 1.0f);
        clipTop.set(topLimit, 0.0f, 0.0f, 1.0f);
        clipBottom.set(bottomLimit, 0.0f, 0.0f, 1.0f);

        pipe.project(clipLeft, clipLeft);
        // A projected w of 0 or less cannot be divided into screen coordinates, so the -999
        // sentinel is stored instead.
        if (clipLeft.alpha > 0f) {
            clipLeft.divide(clipLeft.alpha);
        } else {
            clipLeft.set(-999f, -999f, -999f, 1f);
        }
        pipe.project(clipRight, clipRight);
        if (clipRight.alpha > 0f) {
            clipRight.divide(clipRight.alpha);
        } else {
            clipRight.set(-999f, -999f, -999f, 1f);
        }
        pipe.project(clipTop, clipTop);
        if (clipTop.alpha > 0f) {
            clipTop.divide(clipTop.alpha);
        } else {
            clipTop.set(-999f, -999f, -999f, 1f);
        }
        pipe.project(clipBottom, clipBottom);
        if (clipBottom.alpha > 0f) {
            clipBottom.divide(clipBottom.alpha);
        } else {
            clipBottom.set(-999f, -999f, -999f, 1f);
        }

        if (clipCenter == null) {
            clipCenter = new Color4();
        }
        clipCenter.set(0.0f, 0.0f, 0.0f, 1.0f);

        // project the origin through the current transform
        pipe.project(clipCenter, clipCenter);
        if (clipCenter.alpha > 0f) {
            clipCenter.divide(clipCenter.alpha);
        } else {
            clipCenter.set(-999f, -999f, -999f, 1f);
        }
    }
}
