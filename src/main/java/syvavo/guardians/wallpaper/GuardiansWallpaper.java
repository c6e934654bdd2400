/*
 * Renders a five-figure live wallpaper scene and drives its camera, figure animations and a
 * sliding notification bubble from per-frame ticks. onTick advances the timers, then updateCamera
 * eases the camera from a start pose to a target pose over 0.8 s and passes the same eased
 * fraction to every figure. An int cameraState sequences the views: taps and flings start zooms or
 * pans, a zoom-in settles into a held close-up, and after 6 s focusSelected zooms back out.
 * Missed-call, mail and SMS callbacks show one bubble at a time, which slides in, holds for about
 * 4 s, slides out and clears its flags. onDraw paints background, steam, platform, shadows,
 * figures, logo, overlays and bubble in that fixed order.
 */
package syvavo.guardians.wallpaper;

import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import valrarix._syvavo.CallLogMonitor;
import valrarix._syvavo.GmailPoller;
import valrarix._syvavo.SmsMonitor;
import valrarix._engine30.AppContext;
import valrarix._engine30.Camera;
import valrarix._engine30.Color4;
import valrarix._engine30.DebugUtil;
import valrarix._engine30.GlApi;
import valrarix._engine30.EngineLog;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderContext;
import valrarix._engine30.TextFont;
import valrarix._engine30.Vector3;

import java.util.ArrayList;

public class GuardiansWallpaper extends SceneBase {
    /**
     * Eleven stops for DebugUtil.blendGradient in setBattery, run from red at the low end to green at
     * the high end. The first three entries are equal so red holds over the lowest part of the
     * range.
     */
    private static final Color4[] glowColors = {
        new Color4(1.0f, 0.2f, 0.1f, 1.0f),
        new Color4(1.0f, 0.2f, 0.1f, 1.0f),
        new Color4(1.0f, 0.2f, 0.1f, 1.0f),
        new Color4(0.8f, 0.5f, 0.1f, 1.0f),
        new Color4(0.7f, 0.7f, 0.1f, 1.0f),
        new Color4(0.7f, 0.7f, 0.1f, 1.0f),
        new Color4(0.5f, 0.8f, 0.1f, 1.0f),
        new Color4(0.3f, 0.9f, 0.1f, 1.0f),
        new Color4(0.2f, 0.9f, 0.1f, 1.0f),
        new Color4(0.1f, 1.0f, 0.1f, 1.0f),
        new Color4(0.1f, 1.0f, 0.1f, 1.0f)
    };
    /**
     * Horizontal reference for fling detection; a swipe's unit direction dotted with it gives the
     * swipe's horizontal share.
     */
    private static final Vector3 swipeAxis = new Vector3(1, 0, 0);
    private static float maxOffset = 2.5f;
    /**
     * Starting color for both text labels built in loadShaders.
     */
    private static final Color4 whiteColor = new Color4(1, 1, 1, 1);
    
    /**
     * Singular and plural labels for each alert kind, read once when the class loads;
     * showNotification uses the singular form only for a count of exactly 1.
     */
    private static final String missedCallText
        = AppContext.getString(syvavo.guardians.R.string.notifications_call);
    private static final String missedCallsText
        = AppContext.getString(syvavo.guardians.R.string.notifications_calls);
    private static final String emailText
        = AppContext.getString(syvavo.guardians.R.string.notifications_email);
    private static final String emailsText
        = AppContext.getString(syvavo.guardians.R.string.notifications_emails);
    private static final String smsText
        = AppContext.getString(syvavo.guardians.R.string.notifications_sms);
    private static final String smsPluralText
        = AppContext.getString(syvavo.guardians.R.string.notifications_smss);
    
    private static final float[] positionScales = new float[]{
        1.0f, 0.7f, 0.35f, 0.2f, 0.15f
    };
    
    /**
     * Main scene camera, re-aimed every frame by updateCamera; windowCamera is aimed only on
     * surface change, so the bubble keeps its screen place while the scene pans.
     */
    private final Camera camera;
    private final Camera windowCamera;
    /**
     * Ease-out fraction from 0 to 1 derived from transitionProgress; the camera pose and every
     * figure's setProgress read it.
     */
    private float easedProgress;
    /**
     * Used as the eye's second coordinate in both lookAt calls. The view runs toward 0 on that
     * axis with the third axis up, at a height of baseHeight plus cameraY.
     */
    private final float minZ = -2.5f;
    private final float baseHeight = 0.3f;
    /**
     * Steam layer, updated each tick and drawn with alpha blending between the wall and the
     * platform.
     */
    private SteamEffect backdrop;
    /**
     * Seconds spent in camera state 2; reaching 6 triggers focusSelected.
     */
    private float stateTimer;
    /**
     * The running transition blends from the start values to the target values into the current
     * ones; cameraY is added to baseHeight as the eye's height.
     */
    private float startX;
    private float cameraX;
    private float targetX;
    private float startY;
    private float cameraY;
    private float targetY;
    
    // Camera State
    private int cameraState;
    
    // Camera Angle
    private float startAngle;
    /**
     * Field of view in degrees passed to setPerspective: zooming onto a figure targets 45, and
     * focusSelected targets 60.
     */
    private float cameraAngle;
    private float targetAngle;
    
    /**
     * Figures in left-to-right order, with x rising with index; slide directions and fling
     * stepping rely on that order, and several loops assume exactly five.
     */
    protected ArrayList<GuardianCharacter> characters;
    /**
     * Index of the figure the camera centers on; it is -1 only until the constructor's
     * initCharacters picks one.
     */
    protected int selectedIndex;
    /**
     * Set in updateCamera: 0 while held on a close-up, falling during zoom-in, rising during
     * zoom-out, and 1 otherwise.
     */
    protected float alpha;
    /**
     * Battery gradient color filled by setBattery and passed to each figure's drawOverlay.
     */
    protected final Color4 tintColor;
    /**
     * Set by onFocus; alert sounds play only while it is true.
     */
    private boolean focused;
    /**
     * Direction of the next automatic fling: true steps to the next higher index.
     */
    protected boolean movingRight;
    /**
     * Seconds until onTick fakes a fling; set to 10 after a user swipe or a zoom-out and to 5
     * after an automatic fling.
     */
    protected float exitCountdown;
    /**
     * transitionProgress counts seconds from 0 up to 0.8 while transitioning is set, and 0.8 means
     * the transition is finished.
     */
    protected boolean transitioning;
    protected float transitionProgress;
    private float pendingProgress;
    /**
     * At most one alert shows at a time. These flags say which one, and while any of them is set,
     * taps open the matching app instead of reaching the figures.
     */
    private boolean gmailActive;
    private boolean smsActive;
    private boolean missedCallActive;
    /**
     * elapsedRealtime deadline in ms after which the bubble starts sliding out; Long.MAX_VALUE
     * means no deadline is armed.
     */
    private long notificationDisplayEnd;
    /**
     * Set once the exit slide starts, so the deadline check in onTick fires only once.
     */
    private boolean notificationExiting;
    /**
     * Seconds into the current bubble slide; any value above 0.8 means no slide is running, so the
     * starting 1.8 keeps it idle.
     */
    private float notificationTimer;
    /**
     * Bubble position, doubled at draw time: -1 is off to the left, 0 is in place and 1 is off to
     * the right, with matching start and end alpha below.
     */
    private float bubbleX;
    private float bubbleStartX;
    private float bubbleEndX;
    private float bubbleAlpha;
    private float bubbleStartAlpha;
    private float bubbleEndAlpha;
    /**
     * Both labels exist only after loadShaders runs, so showNotification checks them for null.
     */
    private TextFont countLabel;
    private TextFont messageLabel;
    /**
     * Texture bound behind the bubble, chosen by the alert kind.
     */
    private String backgroundName;
    private int notificationCount;
    /**
     * Passed to backdrop.draw every frame.
     */
    private Vector3 cameraOffset;

    public GuardiansWallpaper() {
        camera = new Camera(1);
        windowCamera = new Camera(1);
        easedProgress = 0;
        stateTimer = 0;
        startX = 0;
        cameraX = 0;
        targetX = 0;
        startY = 0;
        cameraY = 0;
        targetY = 0;
        targetAngle = 45;
        startAngle = 45;
        cameraAngle = 45;
        cameraState = 0;
        characters = new ArrayList<GuardianCharacter>();
        selectedIndex = -1;
        alpha = 0;
        tintColor = new Color4();
        movingRight = true;
        exitCountdown = 10.0f;
        transitioning = false;
        transitionProgress = 0.0f;
        pendingProgress = 0.0f;
        gmailActive = false;
        smsActive = false;
        missedCallActive = false;
        notificationDisplayEnd = Long.MAX_VALUE;
        notificationExiting = false;
        notificationTimer = 1.8f;
        bubbleX = -1.0f;
        bubbleStartX = -1.0f;
        bubbleEndX = -1.0f;
        bubbleAlpha = 0.0f;
        bubbleStartAlpha = 0.0f;
        bubbleEndAlpha = 0.0f;
        this.notificationCount = 0;
        cameraOffset = new Vector3(0, 1.0f, -1.5f);
        
        // createCharacters must run after the list and camera fields are set, because it ends in
        // initCharacters, which picks a random figure and snaps the camera onto it in state 2.
        createCharacters();
        backdrop = new SteamEffect();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Picks a new random figure and snaps back to a close-up of it, as at construction.
        initCharacters();
    }

    /**
     * Derives the camera pose from transitionProgress and advances cameraState when a transition
     * ends; onTick calls it once per tick after the timers have moved.
     */
    public void updateCamera(float deltaTime) {
        if(1 != this.cameraState
            && 3 != this.cameraState) {
        }
        
        // Ease-out curve e = 2t - t^2 with t = progress / 0.8: t of 0.5 gives 0.75 and t of 1
        // gives 1, so motion starts fast and settles. onTick clamps progress at 0.8, which keeps e
        // at most 1.
        float time = transitionProgress / 0.8f;
        this.easedProgress = ((-0.5f * time * time) + time) * 2;
        cameraAngle = startAngle +
            ((targetAngle - startAngle) * easedProgress);
        cameraX = startX + ((targetX - startX) * easedProgress);
        cameraY = startY + ((targetY - startY) * easedProgress);
        // With a landscape surface, the idle and panning views stay centered instead of following
        // the selected figure.
        if(camera.getAspect() > 1.0f && (cameraState == 0
            || 4 == cameraState)) {
            cameraX = 0;
        }
        for(int i = 0; i < characters.size(); i++) {
            characters.get(i).setProgress(this.easedProgress);
        }
        
        // Near plane 1 and far plane 5. The eye sits 2.5 units back from the origin plane and
        // looks straight along that axis, so only x and height change.
        camera.setPerspective(cameraAngle, 1.0f, 5.0f);
        camera.lookAt(
            cameraX, minZ, baseHeight + cameraY,
            cameraX, 0, baseHeight + cameraY,
            0, 0, 1);

        // This runs on every frame after a transition ends, not just once: figures snap to their
        // target poses, state 1 moves to the held close-up 2, and states 3 and 4 return to 0.
        if(this.easedProgress >= 1.0f) {
            for(int i = 0; i < characters.size(); i++) {
                characters.get(i).snapToCurrent();
            }
            if(1 == cameraState) {
                this.setCameraState(2);
                // Starts the 6 s hold timer that onTick checks.
                stateTimer = 0;
            } else if(3 == cameraState
                || 4 == cameraState) {
                this.setCameraState(0);
            }
        }
        if(this.cameraState == 2) {
            alpha = 0;
        } else if(this.cameraState == 1) {
            alpha = 1.0f - easedProgress;
        } else if(this.cameraState == 3) {
            alpha = easedProgress;
        } else {
            alpha = 1.0f;
        }
    }

    @Override
    public void onTick(float deltaTime, float elapsedTime) {
        super.onTick(deltaTime, elapsedTime);

        // Bubble exit: once the 4 s display deadline passes, set up a slide from center toward the
        // right while alpha falls from 1 to 0.
        if(!notificationExiting
            && SystemClock.elapsedRealtime() > notificationDisplayEnd) {
            EngineLog.debug(
                "NOTIFICATION - Triggering Exit "
                + "( notificationExiting = " + notificationExiting + "; "
                + "SystemClock.elapsedRealtime() = " + SystemClock.elapsedRealtime() + "; "
                + "notificationDisplayEnd = " + notificationDisplayEnd + " )");
            bubbleStartX = 0.0f;
            bubbleX = 0.0f;
            bubbleEndX = 1.0f;
            bubbleStartAlpha = 1.0f;
            bubbleAlpha = 1.0f;
            bubbleEndAlpha = 0.0f;
            notificationTimer = 0.0f;
            notificationExiting = true;
        }
        // A slide runs while notificationTimer is at most 0.8 s. It uses the camera's ease-out
        // curve, and the result goes to DebugUtil.lerp with the end and start values.
        if(!(notificationTimer > 0.8f)) {
            notificationTimer += deltaTime;
            if(notificationTimer > 0.8f) {
                EngineLog.debug("NOTIFICATION - Deactivating");
                // Only the exit slide ends at alpha 0, so the flags clear after the bubble slides
                // out, not after it slides in.
                if(bubbleEndAlpha == 0.0f) {
                    clearNotifications();
                }
            } else {
                float time = notificationTimer / 0.8f;
                time = ((-0.5f * time * time) + time) * 2;
                bubbleX = DebugUtil.lerp(
                    this.bubbleEndX, this.bubbleStartX, time);
                bubbleAlpha = DebugUtil.lerp(
                    this.bubbleEndAlpha, this.bubbleStartAlpha, time);
            }
        }

        if(transitioning) {
            // Clamped at 0.8 s so updateCamera's eased fraction stops at exactly 1.
            transitionProgress += deltaTime;
            if(transitionProgress > 0.8f) {
                transitionProgress = 0.8f;
                transitioning = false;
            }
        }

        // After 6 s on a close-up, zoom back out to the group.
        if(cameraState == 2) {
            stateTimer += deltaTime;
            if(stateTimer >= 6.0f) {
                this.focusSelected();
            }
        }
        
        // Auto-scroll fakes a fling with unit velocity. -1 when movingRight reads as a leftward
        // swipe, which steps to the next higher index. If the camera state makes onFling ignore
        // it, the countdown stays at or below 0 and the fling is retried every tick.
        if(autoScroll) {
            exitCountdown -= deltaTime;
            if(0.0f >= exitCountdown) {
                onFling(null, null,
                    movingRight ? -1.0f : 1.0f,
                    0.0f);
            }
        }

        // Comes after the transitionProgress update, so the pose reflects this tick's time.
        updateCamera(deltaTime);

        for(int i = 0; i < characters.size(); i++) {
            characters.get(i).update(deltaTime);
        }

        backdrop.update(deltaTime);
        // Darkness is 0 while charging and otherwise 1 minus the level, so a level of 0.3 gives
        // 0.7.
        DebugUtil.setDarkness(1.0f - (charging ? 1.0f : batteryLevel));
    }

    @Override
    public void onSettingsChanged() { }

    protected void startTransition(float toX, float toY, float toAngle) {
        this.startTransitionTo(toX, toY, toAngle, false);
    }

    /**
     * Records the current pose as the start and the given pose as the target. With shouldSnap the
     * pose jumps straight to the target and progress is set to the full 0.8, so the next
     * updateCamera sees e = 1. Otherwise progress restarts at 0, and it advances only once
     * resetTransition has set transitioning.
     */
    protected void startTransitionTo(float toX, float toY, float toAngle, boolean shouldSnap) {
        this.startX = cameraX;
        this.targetX = toX;
        this.startY = cameraY;
        this.targetY = toY;
        this.startAngle = cameraAngle;
        this.targetAngle = toAngle;
        if(shouldSnap) {
            this.cameraX = targetX;
            this.cameraY = this.targetY;
            this.cameraAngle = this.targetAngle;
        }
        this.transitionProgress = shouldSnap ? 0.8f : 0.0f;
    }

    @Override
    public void setBattery(float level, boolean charging) {
        super.setBattery(level, charging);
        // The tint follows the raw level even while charging, unlike the darkness set in onTick.
        DebugUtil.blendGradient(tintColor, level, glowColors, true);
    }

    @Override
    public void onMissedCalls(int count) {
        // A new alert is dropped while another bubble is showing, but its sound still plays
        // whenever the wallpaper has focus.
        if(!isNotificationActive()) {
            showNotification(NotificationType.MissedCall, count);
        }
        if(this.focused) {
            soundPlayer.playMissedCallSound();
        }
    }
    
    /**
     * Zooms onto figure index. The others slide out to one side or the other, depending on whether
     * they sit right of it, and lose their shadow. The camera targets the figure's x, its
     * depthOffset as height and a 45 degree view. shouldSnap goes straight to the held close-up,
     * state 2, with the hold timer reset; otherwise the zoom animates in state 1.
     */
    protected void selectCharacter(int index, boolean shouldSnap) {
        this.setSelectedIndex(index);
        for(int i = 0; i < characters.size(); i++) {
            if(i == index) {
                continue;
            }
            GuardianCharacter other = characters.get(i);
            other.slideOut(i > index);
            if(shouldSnap) {
                other.setMessageSlideOut(i > index);
                other.dismissOverlay();
            }
            other.setShadowTarget(0.0f);
        }
        GuardianCharacter selected = characters.get(selectedIndex);
        startTransitionTo(selected.position.x, selected.depthOffset, 45.0f, shouldSnap);
        selected.setMessageSlideOut(true);
        selected.setOverlaySlideIn(true);
        selected.setShadowTarget(1.0f);
        if(shouldSnap) {
            stateTimer = 0.0f;
        } else {
            resetTransition();
        }
        setCameraState(shouldSnap ? 2 : 1);
    }

    @Override
    public void onTouch(MotionEvent event, int width, int height) {
        // Maps pixels to -1..1 with y flipped so that up is positive; on a surface 1080 wide, x =
        // 810 gives 0.5.
        float touchX = event.getX() / width * 2.0f - 1.0f;
        float touchY = -(event.getY() / height * 2.0f - 1.0f);
        float aspectRatio = (float)width / height;
        // Only touch-down is handled. An active alert takes the tap and opens its app, checked in
        // the order missed call, mail, SMS; otherwise every figure tests the point.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(missedCallActive) {
                CallLogMonitor.openCallLog(AppContext.getContext());
                tracker.a("LWP_INTERACTION", "Click", "Click Notification Missed call clicked", Long.valueOf(0L));
            } else if(gmailActive) {
                GmailPoller.openInbox(AppContext.getContext());
                tracker.a("LWP_INTERACTION", "Click", "Click Notification Gmail clicked", Long.valueOf(0L));
            } else if(smsActive) {
                SmsMonitor.openMessages(AppContext.getContext());
                tracker.a("LWP_INTERACTION", "Click", "Click Notification SMS clicked", Long.valueOf(0L));
            } else {
                for(GuardianCharacter character : characters) {
                    character.checkTouch(touchX, touchY, aspectRatio, true, event.getAction());
                }
            }
        }
    }

    @Override
    public void onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
        boolean hasPoints = (e1 != null && e2 != null);
        // && binds tighter than ||, so this accepts idle state 0, or a pan in state 4 that is more
        // than 60% through its raw 0.8 s, that is past 0.48 s, which lets flings chain.
        if(cameraState == 0
            || 4 == cameraState
            && (transitionProgress / 0.8f) > 0.6f) {
            Vector3 swipeDir;
            // Real gestures use their start-to-end displacement; auto-scroll passes null events
            // and relies on the velocity.
            if(hasPoints) {
                swipeDir = new Vector3(
                    e2.getX() - e1.getX(),
                    e2.getY() - e1.getY(),
                    0);
            } else {
                swipeDir = new Vector3(velocityX, velocityY, 0);
            }
            swipeDir.normalize();
            float dot = Vector3.dot(swipeDir, swipeAxis);
            // The unit direction's x share must exceed 0.85, which is within about 32 degrees of
            // horizontal. A rightward swipe steps to the lower index and a leftward one to the
            // higher index, within 0..4.
            if(Math.abs(dot) > 0.85f) {
                if(dot > 0 && selectedIndex > 0) {
                    characters.get(selectedIndex).setMessageSlideOut(true);
                    characters.get(selectedIndex).setShadowTarget(0.0f);
                    this.setSelectedIndex(selectedIndex - 1);
                    characters.get(selectedIndex).setMessageSlideIn(false);
                    characters.get(selectedIndex).setShadowTarget(1.0f);
                    setCameraState(4);
                    resetTransition();
                    // Automatic flings wait 5 s before the next one, and user swipes wait 10 s;
                    // the other branch does the same with the test inverted.
                    exitCountdown = e1 == null ? 5.0f : 10.0f;
                } else if(dot < 0 && selectedIndex < 4) {
                    characters.get(selectedIndex).setMessageSlideOut(false);
                    characters.get(selectedIndex).setShadowTarget(0.0f);
                    this.setSelectedIndex(selectedIndex + 1);
                    characters.get(selectedIndex).setMessageSlideIn(true);
                    characters.get(selectedIndex).setShadowTarget(1.0f);
                    setCameraState(4);
                    resetTransition();
                    exitCountdown = e1 != null ? 10.0f : 5.0f;
                }
                // Pans to the selected figure's x while keeping the current height and view angle.
                this.startTransition(characters.get(selectedIndex).position.x, cameraY, cameraAngle);
            }
        }
    }
    
    /**
     * Sets the flag, background texture and singular or plural text for the kind, then starts a
     * slide from x -1 to 0 with alpha rising from 0 to 1, and arms the exit deadline 4000 ms
     * ahead. The displayed count is capped, so 12000 shows as 9999.
     */
    protected void showNotification(NotificationType type, int count) {
        switch(type) {
        case MissedCall:
            missedCallActive = true;
            backgroundName = "notification_bg_missedcall";
            if(null != messageLabel) {
                messageLabel.setText(1 == count
                    ? missedCallText
                    : missedCallsText);
            }
            break;
        case Gmail:
            gmailActive = true;
            backgroundName = "notification_bg_email";
            if(null != messageLabel) {
                messageLabel.setText(1 == count
                    ? emailText
                    : emailsText);
            }
            break;
        case Sms:
            smsActive = true;
            backgroundName = "notification_bg_sms";
            if(null != messageLabel) {
                messageLabel.setText(1 == count
                    ? smsText
                    : smsPluralText);
            }
            break;
        default:
            break;
        }
        if(isNotificationActive()) {
            bubbleX = -1.0f;
            bubbleStartX = -1.0f;
            bubbleEndX = 0.0f;
            bubbleAlpha = 0.0f;
            bubbleStartAlpha = 0.0f;
            bubbleEndAlpha = 1.0f;
            notificationTimer = 0.0f;
            this.notificationCount = count;
            if(null != countLabel) {
                countLabel.setText(String.valueOf(Math.min(count, 9999)));
            }
            notificationDisplayEnd = SystemClock.elapsedRealtime() + 4000;
        }
    }
    
    @Override
    public void onDraw(RenderContext context) {
        // Opaque pass: the wall and its reflection are depth-tested with blending off.
        GlApi.instance.setClearColor(0, 0, 0, 0);
        GlApi.instance.enable(GLES20.GL_DEPTH_TEST);
        GlApi.instance.setDepthFunc(GLES20.GL_LEQUAL);
        GlApi.instance.enable(GLES20.GL_CULL_FACE);
        GlApi.instance.disable(GLES20.GL_BLEND);
        GlApi.instance.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        context.setCamera(camera);
        context.resetTransform();
        ShaderProgram tint = context.shaders.getProgram("tint");
        context.useShader(tint);
        tint.setUniformColor(42, color);
        tint.setUniform1i(15, 0);
        context.textures.bind("guardians_background");
        context.drawMesh(context.meshes.get("wall_mesh"));
        context.textures.bind("guardians_platform_reflection");
        context.drawMesh(context.meshes.get("wall_reflection"));
        // Depth testing stays off from here on, so everything after this is layered purely by draw
        // order: steam, platform, shadows, figures, logo, overlays and bubble.
        GlApi.instance.disable(GLES20.GL_DEPTH_TEST);
        GlApi.instance.enable(GLES20.GL_BLEND);
        GlApi.instance.setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        backdrop.draw(context, cameraOffset);
        GlApi.instance.disable(GLES20.GL_BLEND);
        context.resetTransform();
        tint = context.shaders.getProgram("tint");
        context.useShader(tint);
        tint.setUniformColor(42, color);
        tint.setUniform1i(15, 0);
        context.textures.bind("guardians_platform");
        context.drawMesh(context.meshes.get("platform_mesh"));
        context.textures.bind("guardians_platform_reflection");
        context.drawMesh(context.meshes.get("platform_reflection"));
        GlApi.instance.enable(GLES20.GL_BLEND);
        for(int i = 0, size = characters.size(); i < size; i++) {
            characters.get(i).drawShadow(context);
        }
        for(int i = 0, size = characters.size(); i < size; i++) {
            characters.get(i).drawCharacter(context);
        }
        GlApi.instance.setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        context.resetTransform();
        tint = context.shaders.getProgram("simple");
        context.useShader(tint);
        tint.setUniform1i(15, 0);
        context.textures.bind("guardians_logo");
        context.drawMesh(context.meshes.get("guardians_logo_mesh"));
        // Overlays draw with GL_ONE and GL_ONE_MINUS_SRC_COLOR, which adds their color and dims
        // what lies behind in proportion to it.
        GlApi.instance.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
        for(int i = 0; i < characters.size(); i++) {
            characters.get(i).drawOverlay(context, batteryLevel, charging, tintColor, this.smsWaiting, this.gmailWaiting, this.missedCallsWaiting);
        }
        // The bubble uses windowCamera so it stays put while the scene camera pans; a bubbleX of
        // -1 shifts it 2 units left, and 0 leaves it centered.
        if(isNotificationActive()) {
            context.setCamera(windowCamera);
            GlApi.instance.setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            float bubbleOffset = bubbleX * 2.0f;
            context.resetTransform();
            context.translate(bubbleOffset, 0.0f, 0.0f);
            tint = context.shaders.getProgram("tint");
            context.useShader(tint);
            // The bubble and both labels share bubbleAlpha, so they fade together.
            tint.setUniform4f(42, 1.0f, 1.0f, 1.0f, bubbleAlpha);
            tint.setUniform1i(15, 0);
            context.textures.bind(backgroundName);
            context.drawMesh(context.meshes.get("message_window"));
            countLabel.setColor(1.0f, 1.0f, 1.0f, bubbleAlpha);
            countLabel.draw(
                context,
                bubbleOffset + 0.27f, 0.0f, 0.3f,
                true);
            messageLabel.setColor(1.0f, 1.0f, 1.0f, bubbleAlpha);
            messageLabel.draw(
                context,
                bubbleOffset + 0.27f, 0.0f, 0.2f,
                true, Paint.Align.CENTER);
        }
    }

    @Override
    public void onSurfaceChanged(RenderContext context, int width, int height) {
        super.onSurfaceChanged(context, width, height);
        // The main camera's aspect must be current before the next updateCamera, whose landscape
        // check reads it.
        camera.setAspect((float)width / (float)height);
        // updateCamera replaces this angle with cameraAngle on the next tick.
        camera.setPerspective(60.0f, 1.0f, 5.0f);
        // When isFullyVisible, the bubble camera's 60 degree view is adjusted for the aspect field
        // through Camera.adjustFov.
        windowCamera.setPerspective(
            this.isFullyVisible()
                ? Camera.adjustFov(60, aspect)
                : 60.0f,
            1.0f, 5.0f);
        windowCamera.lookAt(
            0, minZ, baseHeight,
            0, 0, baseHeight,
            0, 0, 1);
        windowCamera.setAspect((float)width / (float)height);
    }
    
    public void playSound(String name) {
        // Gated by the engine-wide sound-effects switch; figures call this when a tap times out.
        if(LiveWallpaperEngine.soundFxEnabled) {
            soundPlayer.playSound(name);
        }
    }

    @Override
    public void onFocus(boolean focused) {
        this.focused = focused;
    }

    @Override
    public void onDrag(float velocityX, float velocityY) { }

    @Override
    public void onUnreadMail(int count) {
        // Same rule as missed calls: the bubble shows only if none is up, and the sound plays
        // whenever the wallpaper has focus.
        if(!isNotificationActive()) {
            showNotification(NotificationType.Gmail, count);
        }
        if(this.focused) {
            soundPlayer.playGmailSound();
        }
    }
    
    @Override
    public void loadShaders(RenderContext context) {
        super.loadShaders(context);
        context.shaders.createProgram(
            "character", "simple_vs", "character_ps");
        context.shaders.createProgram(
            "overlay", "overlay_vs", "overlay_ps");
        context.textures.load("guardians_background", false, true);
        context.textures.load("guardians_logo", false, true);
        context.textures.load("guardians_platform", false, false);
        context.textures.load("guardians_platform_reflection");
        context.textures.load("notification_bg_missedcall", false, true);
        context.textures.load("notification_bg_email", false, true);
        context.textures.load("notification_bg_sms", false, true);
        GuardianCharacter.loadSharedTextures(context);
        // These loops assume the five figures built by createCharacters.
        for(int i = 0; i < 5; i++) {
            characters.get(i).loadCharacterTextures(context);
        }
        context.meshes.load("wall_mesh");
        context.meshes.load("wall_reflection");
        context.meshes.load("guardians_logo_mesh");
        context.meshes.load("platform_mesh");
        context.meshes.load("platform_reflection");
        context.meshes.load("message_window");
        GuardianCharacter.registerSharedFrames(context);
        for(int i = 0; i < 5; i++) {
            characters.get(i).registerCharacterFrames(context);
        }
        // Both labels start empty and get their text from showNotification.
        countLabel = new TextFont(
            "", "venus_rising", 1024,
            AppContext.getContext());
        countLabel.setColor(whiteColor);
        countLabel.setScale(0.3f, 0.3f, 0.3f);
        messageLabel = new TextFont(
            "", "venus_rising", 1024,
            0.7f, 0,
            AppContext.getContext());
        messageLabel.setColor(whiteColor);
        messageLabel.setScale(0.11f, 0.11f, 0.11f);
        countLabel.prepareRender(context);
        messageLabel.prepareRender(context);
        backdrop.loadTextures(context);
    }

    /**
     * Reached from a figure's tap callback. From state 0 or 4 it zooms onto the named figure like
     * a non-snapping selectCharacter. From the held close-up, state 2, a tap on any listed name
     * zooms back out. During zoom-in or zoom-out (states 1 and 3), or for an unknown name, nothing
     * happens.
     */
    public void selectCharacterByName(String name) {
        for(int i = 0; i < characters.size(); i++) {
            if(TextUtils.equals(characters.get(i).baseName, name)) {
                if(cameraState == 0 || 4 == cameraState) {
                    this.setSelectedIndex(i);
                    for(int j = 0; j < characters.size(); j++) {
                        if(j != i) {
                            characters.get(j).slideOut(j > i);
                            characters.get(j).setShadowTarget(0.0f);
                        }
                    }
                    GuardianCharacter selected = characters.get(selectedIndex);
                    startTransition(selected.position.x, selected.depthOffset, 45.0f);
                    selected.setOverlaySlideIn(false);
                    selected.setMessageSlideOut(true);
                    selected.setShadowTarget(1.0f);
                    resetTransition();
                    setCameraState(1);
                    return;
                }
                if(cameraState == 2) {
                    this.focusSelected();
                }
            }
        }
    }

    @Override
    public void onUnreadSms(int count) {
        // Same alert rule as the mail and missed-call callbacks.
        if(!isNotificationActive()) {
            showNotification(NotificationType.Sms, count);
        }
        if(this.focused) {
            soundPlayer.playSmsSound();
        }
    }

    @Override
    public void onRelease(RenderContext context) {
    }
    
    protected void createCharacters() {
        // Figures are added in increasing x, from -1.725 to 1.84, so index order matches screen
        // order. Only the fourth has a glow texture, and only the last has a nonzero depthOffset,
        // 0.5, which raises the camera when it zooms onto that figure.
        characters.add(new DraxCharacter(
            this,
            "drax",
            new Vector3(-1.725f, 0.0f, 0.0f),
            0.0f, 1.19f, -0.74f, -0.52f, 0.53f,
            null));
        characters.add(new GamoraCharacter(
            this,
            "gamora",
            new Vector3(-0.69f, 0.0f, 0.0f),
            0.0f, 0.84f, -0.84f, -0.21f, 0.21f,
            null));
        characters.add(new RocketCharacter(
            this,
            "rocket",
            new Vector3(0, 0, 0),
            0.0f, 0.075f, -0.83f, -0.14f, 0.28f,
            null));
        characters.add(new StarlordCharacter(
            this,
            "starlord",
            new Vector3(0.81f, 0.0f, 0.0f),
            0.0f, 1.06f, -0.85f, -0.38f, 0.38f,
            "starlord_glow"));
        characters.add(new GrootCharacter(
            this,
            "groot",
            new Vector3(1.84f, 0.0f, 0.0f),
            0.5f, 1.34f, -0.62f, -0.29f, 0.41f,
            null));
        // Picks the starting figure and snaps to it once all five exist.
        this.initCharacters();
    }
    
    protected void setCameraState(int state) {
        // Every state change goes through here and is logged.
        Log.v("Guardians", "Setting camera state: " + state);
        cameraState = state;
    }
    
    protected void initCharacters() {
        // Slides every figure in, then snaps to a close-up of a random one in state 2, so the 6 s
        // hold then zooms out.
        this.setSelectedIndex(RandomUtil.randomInt(0, 5));
        for(int i = 0; i < characters.size(); i++) {
            characters.get(i).slideIn();
        }
        this.selectCharacter(selectedIndex, true);
        Log.v("Guardians", "Selected Character: "
            + characters.get(selectedIndex).baseName);
    }
    
    protected void setSelectedIndex(int index) {
        // Updates movingRight against the old index before storing the new one, so auto-scroll
        // bounces: reaching 4 turns it left, reaching 0 turns it right, other steps follow their
        // own direction, and reselecting the same inner index keeps it. For example, 2 to 3 sets
        // true and 3 to 4 sets false.
        if(index >= 4) {
            movingRight = false;
        } else if(index <= 0) {
            movingRight = true;
        } else if(index > selectedIndex) {
            movingRight = true;
        } else if(index < selectedIndex) {
            movingRight = false;
        }
        selectedIndex = index;
    }
    
    protected void focusSelected() {
        // Zooms out from a close-up: all figures slide back in, the selected figure's message
        // slides in and its overlay is dismissed, and the camera heads for height 0 with a 60
        // degree view. It centers at x 0 when isFullyVisible and on the figure otherwise. State 3
        // then returns to 0 in updateCamera, and auto-scroll waits 10 s.
        for(int i = 0; i < characters.size(); i++) {
            characters.get(i).slideIn();
        }
        GuardianCharacter character = characters.get(selectedIndex);
        character.setMessageSlideIn(true);
        character.dismissOverlay();
        startTransition(isFullyVisible() ? 0 : character.position.x, 0, 60);
        resetTransition();
        setCameraState(3);
        exitCountdown = 10.0f;
    }
    
    protected void resetTransition() {
        // Restarts the 0.8 s transition clock; onTick advances progress only while transitioning
        // is set.
        transitionProgress = 0.0f;
        transitioning = true;
    }
    
    protected boolean isNotificationActive() {
        return missedCallActive || gmailActive || smsActive;
    }
    
    protected void clearNotifications() {
        // Restoring Long.MAX_VALUE disarms the exit deadline, and clearing notificationExiting
        // lets the next bubble's deadline fire.
        missedCallActive = false;
        gmailActive = false;
        smsActive = false;
        notificationExiting = false;
        notificationDisplayEnd = Long.MAX_VALUE;
    }
}
