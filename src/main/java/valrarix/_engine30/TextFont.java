/*
 * Lays out and draws text as one quad per character, taken from a 16x16 glyph atlas with
 * per-character widths loaded from a raw resource. setText and setScale rebuild the layout. Layout
 * measures each line, inserts line breaks for word wrap and drops text beyond the height limit,
 * all by rewriting chars. prepareRender must load the mesh, shaders and texture before draw looks
 * them up by name. draw walks chars and sets per-glyph position, size and atlas uniforms before
 * each batch draw, and subclasses can hook in through applyColor and onCharDrawn.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class TextFont {
    /**
     * The atlas has 16 cells per row and per column. Each cell spans 1/16 of the texture, and half
     * a cell is used to address a cell's centre.
     */
    private static final int FONT_CHAR_ROWS = 16;
    private static final int FONT_CHAR_COLS = 16;
    private static final float FONT_CHAR_WIDTH = 1.0f / 16.0f;
    private static final float FONT_CHAR_WIDTH_HALF = FONT_CHAR_WIDTH * 0.5f;
    private static final String DEFAULT_TEXT = "Text goes here...";
    private static final float SPACE_WIDTH = 0.941176470588f; // corresponds to 16/17

    protected String meshName = "mesh_character";
    protected String typeName = "type";
    protected String textureName = "enginefont";
    private int drawOffset = 0;
    /**
     * Holds a width for each character code 0-255, in units that draw multiplies by scale.x.
     */
    private final float[] charWidths = new float[256];
    /**
     * This keeps the text as given, while chars holds the laid-out copy with wrap breaks inserted.
     */
    private String text = DEFAULT_TEXT;
    protected char[] chars = text.toCharArray();
    /**
     * Holds one width per laid-out line, excluding trailing character spacing. draw uses these for
     * right and center alignment.
     */
    private ArrayList<Float> lineWidths = new ArrayList<Float>();
    private float textWidth;
    private float textHeight;
    private float charSpacing = 0.0f;
    /**
     * This is the extra gap between lines, as a fraction of scale.z.
     */
    private float lineSpacingFactor = 0.0f;
    protected Color4 color = new Color4(1f, 1f, 1f, 1f);
    /**
     * The x component scales glyph width and spacing, and z is the line height. y is not read by
     * layout or drawing.
     */
    private Vector3 scale = new Vector3(1.0f, 1.0f, 1.0f);
    private float wrapWidth = 0f;
    private float maxHeight = 0f;

    public TextFont(String text, String widthsFile, float scale, Context context) {
        this(text, widthsFile, scale, 0f, 0f, context);
    }

    /**
     *
     * @param text -- Text you want to base the font on. (You can change the text later on by using setText().)
     * @param widthsFile -- Resource name of the widths file
     * @param scale -- How much scaling should be applied to the text size relative to its default size?
     * @param wrapWidth -- Pass in the maximum text width you want, in world coordinate units. Setting to 0 ignores wrapping.
     * @param maxHeight -- Pass in the maximum allowed text height in world coordinates. Setting to 0 ignores max height.
     * @param context -- Application context.
     */
    public TextFont(String text, String widthsFile, float scale, float wrapWidth, float maxHeight, Context context) {
        // If the widths cannot be read, every character falls back to the same width, so the font
        // becomes monospaced.
        if(!loadWidths(widthsFile, scale, context)) {
            EngineLog.error("ERROR: Failed to read font widths!");
            for(int i = 0; i < charWidths.length; i++)
                charWidths[i] = SPACE_WIDTH;
        }

        this.wrapWidth = wrapWidth;
        this.maxHeight = maxHeight;
        setText(text);
        // The texture is loaded by the same name as the widths resource.
        textureName = widthsFile; // The texture shares the widths file's name
    }

    /**
     * Parses lines of the form "code=width" from a raw resource. It returns false if the resource
     * is missing or any line fails to parse or index.
     */
    private boolean loadWidths(String widthsName, float scale, Context context) {
        boolean ret = true;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no raw resource has this name.
        int id = resources.getIdentifier(widthsName, "raw", context.getPackageName());
        try {
            if(id != 0) {
                InputStream istr = resources.openRawResource(id);
                byte[] buf = new byte[istr.available()];
                istr.read(buf);
                String str = new String(buf);
                String[] lines = str.toLowerCase(Locale.ENGLISH).split("\n");
                for (String line : lines) {
                    line = line.trim();
                    if (line.contains("=")) {
                        String[] split = line.split("=");
                        // A code outside 0-255 throws here, which makes the constructor replace
                        // every width.
                        int ascii = Integer.parseInt(split[0]);
                        float width = Float.parseFloat(split[1]);
                        // Example: "65=3" with scale 1 becomes (3 + 0.5) / (1/16) = 56. With scale
                        // 2 it becomes 28.
                        width += 0.5f;
                        charWidths[ascii] = width / (FONT_CHAR_WIDTH * scale);
                    }
                }
            } else
                ret = false;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Computes lineWidths, textWidth and textHeight from chars. When wrapping or a height limit is
     * on, it also rewrites chars.
     */
    private void layoutText() {
        // Spacing is scaled like glyph widths. Each line's last spacing is subtracted again when
        // the line is recorded.
        float charSpacing = this.charSpacing * scale.x;
        float maxWidth = 0f;
        float curWidth = 0;

        // Assign the correct widths to each line
        lineWidths.clear();
        int numLines = 1;
        // When neither limit is set, only newlines split the text, and chars is left unchanged.
        if(!(wrapWidth > 0) && !(maxHeight > 0)) {
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                boolean newLine = c == '\n' || c == '\r'; // Support both CR and LF
                if(newLine) {
                    lineWidths.add(curWidth - charSpacing);
                    curWidth = 0f; // Cumulative width of the current line
                    numLines++;
                }
                else {
                    // setText keeps every code in 0-255, so indexing charWidths is in range.
                    curWidth += charWidths[c] * scale.x + charSpacing;
                }

                if(curWidth > maxWidth)
                    maxWidth = curWidth;
            }

            lineWidths.add(curWidth - charSpacing);
        }
        else {
            // Word wrap
            ArrayList<Character> glyphs = new ArrayList<Character>();
            // A list lets the wrap logic insert line breaks and remove spaces or trailing text in
            // place.
            for(int i = 0; i < chars.length; i++) {
                char c = chars[i];
                glyphs.add(c);
            }
            maxWidth = 0f;
            curWidth = 0f;
            int i = 0;
            glyphLoop:
            while(i < glyphs.size()) {
                char c = glyphs.get(i);
                switch(c) {
                    case '\r': case '\n': // Newline-- need to end the line and start a new one
                        // Example: with scale.z 1, lineSpacingFactor 0.25 and maxHeight 3, two
                        // lines give (2+1)*1.25 = 3.75 > 3. Everything from this newline onward is
                        // dropped.
                        if(maxHeight > 0 && (numLines+1)*scale.z + (numLines+1)*(lineSpacingFactor * scale.z) > maxHeight) {
                            // Max height reached-- exit before adding a blank line to the end.
                            while(glyphs.size() > i)
                                glyphs.remove(i);
                            break glyphLoop;
                        }
                        else {
                            lineWidths.add(curWidth - charSpacing);
                            numLines++;
                            curWidth = 0;
                        }
                        break;
                    default:
                        float charWidth = charWidths[c] * scale.x;
                        // Wrapping triggers on the first character whose width would push the line
                        // past wrapWidth.
                        if(wrapWidth > 0 && curWidth + charWidth > wrapWidth) {
                            // ---------------------
                            // WORD WRAP
                            // ---------------------
                            // Text goes over the wrap width-- need to choose a word to break

                            // Find the last space/tab character
                            int lastSpace = -1;
                            float spaceWidth = curWidth;
                            // Scans backward through the current line only, stopping at a newline.
                            // A carriage return cancels any break point.
                            for(int j = i - 1; j >= 0; j--) {
                                char ls = glyphs.get(j);
                                if(ls == ' ' || ls == '\t') {
                                    lastSpace = j;
                                    spaceWidth -= charWidths[(int)ls] * scale.x - charSpacing;
                                    break;
                                }
                                else if(ls == '\n')
                                    break;
                                else if(ls == '\r') {
                                    lastSpace = -1;
                                    break;
                                }
                                else
                                    spaceWidth -= charWidths[(int)ls] * scale.x - charSpacing;
                            }

                            // The space is removed and i moves back to its slot, so the newline
                            // added below takes the space's place.
                            if(lastSpace > -1) {
                                // We found a space to break on!
                                // Remove the space and plop a line break in; reset iteration
                                glyphs.remove(lastSpace);
                                i = lastSpace;

                                // The line now ends at the space, so its width is the width
                                // measured up to there.
                                curWidth = spaceWidth; // Must reset the width-- we've gone backward!
                            }

                            // The same height limit is applied before a wrap break is added, and
                            // the rest of the text is dropped.
                            if(maxHeight > 0 && (numLines+1)*scale.z + (numLines+1)*(lineSpacingFactor * scale.z) > maxHeight) {
                                // Max height reached-- exit before adding a blank line to the end.
                                while(glyphs.size() > i)
                                    glyphs.remove(i);
                                break glyphLoop;
                            }
                            else {
                                lineWidths.add(curWidth - charSpacing);
                                curWidth = 0;
                                // A break is inserted at i and then i is advanced past it. The
                                // overflowing character, or the word after the removed space, is
                                // measured again on the new line.
                                glyphs.add(i, '\n');
                                numLines++;
                            }
                        }
                        else
                            curWidth += charWidth + charSpacing;
                        break;
                }

                if(curWidth > maxWidth)
                    maxWidth = curWidth;
                i++;
            }

            // The last line has no terminating newline, so its width is recorded here.
            lineWidths.add(curWidth - charSpacing);

            // chars is replaced with the wrapped and truncated glyphs, so draw sees the inserted
            // breaks.
            chars = new char[glyphs.size()];
            for(int index = 0; index < chars.length; index++)
                chars[index] = glyphs.get(index);
        }

        // maxWidth includes one trailing spacing from the widest line, which is removed here.
        textWidth = maxWidth - charSpacing;
        // Example: 3 lines with scale.z 2 and lineSpacingFactor 0.5 give 3*2 + 3*1 = 9.
        textHeight = numLines*scale.z + numLines*(lineSpacingFactor * scale.z);
    }

    public float getTextWidth() { return textWidth; }

    public void setScale(float x, float y, float z) {
        scale.set(x, y, z);
        // Laid out again from the text as set, since layout rewrites chars with its wrapping.
        setText(text);
    }

    public void setColor(float red, float green, float blue, float alpha) {
        color.set(red, green, blue, alpha);
    }

    /**
     * Loads the mesh and texture that draw fetches by name, and creates the "type" and "type_a"
     * programs. Only typeName is used by draw.
     */
    public void prepareRender(RenderContext renderContext) {
        renderContext.meshes.load(meshName);

        renderContext.shaders.createProgram("type", "typewriter_vs", "typewriter_ps");
        renderContext.shaders.createProgram("type_a", "typewriter_vs", "typewriter_alpha_ps");
        renderContext.textures.load(textureName);
    }

    /**
     * Draws the laid-out text at (x, y, z). The color argument only sets the render context color,
     * while the field color goes to the shader through applyColor.
     */
    public void draw(RenderContext renderContext, float x, float y, float z, Color4 color, boolean centerAlign, Paint.Align align) {
        DrawBatch batch = renderContext.meshes.get(meshName);
        ShaderProgram program = renderContext.shaders.getProgram(typeName);

        renderContext.useShader(program);
        program.setUniform1i(15, 0);
        renderContext.textures.bind(textureName);
        // A null color resets the context color instead of setting one.
        if(color == null)
            renderContext.resetColor();
        else
            renderContext.setColor(color.alpha, color.red, color.green, color.blue);
        renderContext.translate(x, y, z);
        renderContext.applyMatrix();

        batch.begin(program, drawOffset, -1, 0f);
        applyColor(renderContext, program);

        // Text loop
        float xOffset = centerAlign ? -0.5f*getTextWidth() : 0f;
        // With centerAlign the whole block starts half its width to the left of x. Per-line
        // alignment is then added on top.
        float curX = xOffset;
        if(lineWidths.size() > 0) {
            switch(align) {
                case RIGHT:
                    curX = getTextWidth() - lineWidths.get(0) + xOffset;
                    break;
                case CENTER:
                    curX = 0.5f*(getTextWidth() - lineWidths.get(0)) + xOffset;
                    break;
            };
        }

        float curY = 0;
        // Each new line moves curY down by the line height plus its spacing factor.
        float lineSpacing = scale.z + (lineSpacingFactor * scale.z);
        float charSpacing = this.charSpacing * scale.x;
        int lineIdx = 0;

        // Line breaks and glyphs advance the pen in the same pass. lineIdx follows each break,
        // which keeps the lineWidths lookup aligned with each line.
        for(int i = 0; i < chars.length; i++) {
            char c = chars[i];
            boolean newLine = c == '\n' || c == '\r'; // Support both CR and LF
            if(newLine) {
                curY -= lineSpacing;
                curX = xOffset;
                lineIdx++;
                if(lineWidths.size() > lineIdx) {
                    switch(align) {
                        case RIGHT:
                            curX = getTextWidth() - lineWidths.get(lineIdx) + xOffset;
                            break;
                        case CENTER:
                            curX = 0.5f*(getTextWidth() - lineWidths.get(lineIdx)) + xOffset;
                            break;
                    };
                }
            }
            else {
                float w = charWidths[(int)c];
                float drawWidth = w * scale.x;
                // The glyph's pen position is passed with y at 0 and the line's offset in z.
                program.setUniform3f(32, curX, 0, curY);
                program.setUniform3f(34, drawWidth, 0f, scale.z);

                // Example: code 65 is in column 1 and row 4, so u = 1/16 + 1/32 = 0.09375 and v =
                // 4/16 + 1/32 = 0.28125, the centre of its atlas cell.
                float u = ((int)c % FONT_CHAR_COLS) * FONT_CHAR_WIDTH + FONT_CHAR_WIDTH_HALF;
                float v = ((int)c / FONT_CHAR_ROWS) * FONT_CHAR_WIDTH + FONT_CHAR_WIDTH_HALF;
                program.setUniform3f(33, u, v, w);

                // Subclasses can change uniforms per character here, before its quad is drawn.
                onCharDrawn(renderContext, program, c, i);

                batch.draw();

                // The pen advances by the scaled glyph width plus scaled spacing, which matches
                // how layout measured the line.
                curX += drawWidth + charSpacing;
            }
        }

        batch.end();
    }

    /**
     * Draws with no color override and left alignment.
     */
    public void draw(RenderContext renderContext, float x, float y, float z, boolean centerAlign) {
        draw(renderContext, x, y, z, null, centerAlign, Paint.Align.LEFT);
    }

    public void draw(RenderContext renderContext, float x, float y, float z, boolean centerAlign, Paint.Align align) {
        draw(renderContext, x, y, z, null, centerAlign, align);
    }

    /**
     * Sends the font's own color to the shader once per draw. Subclasses may override this.
     */
    protected void applyColor(RenderContext renderContext, ShaderProgram program) {
        program.setUniformColor(42, color);
    }

    /**
     * This is empty by default and is called once for each non-newline character, with its index
     * in chars.
     */
    protected void onCharDrawn(RenderContext renderContext, ShaderProgram program, int c, int index) { }

    public void setColor(Color4 color) {
        this.color.set(color);
    }

    /**
     * Replaces the text and lays it out again, so width, height and wrap breaks reflect the new
     * string.
     */
    public void setText(String text) {
        this.text = text;
        chars = text.toCharArray();
        // Codes above 255 become spaces, because the widths table and the atlas only cover 256
        // characters.
        for(int i = 0; i < chars.length; i++) {
            if(chars[i] < 0 || chars[i] > 255)
                chars[i] = ' ';
        }
        layoutText();
    }
}
