/*
 * Loads a bitmap font from a binary stream (glyph rectangles on a sheet, metrics, a sorted
 * character-to-glyph table, then the image bytes) and draws strings with it through a Graphics
 * object. Every drawing path ends in drawChar, which finds a character by binary search in
 * charCodes and draws each of its glyphs through drawGlyph. drawGlyph cuts one glyph out of the
 * sheet by narrowing the Graphics clip, and can also trim against the font's own clip set by
 * setClip. Wrapped drawing first splits the text into line records with wrapText, then drawLines
 * places and draws the visible ones. The non-Raw variants upper-case the text first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BitmapFont
 * Draws text with glyphs cut from an image, with optional clipping
 */
public final class BitmapFont {

    //General Data
    public int spacing;
    /**
     * Added to the anchor y to reach the baseline for top anchors; ascent plus descent is the line
     * height in wrapped text.
     */
    public int ascent;
    public int descent;
    /**
     * Advance used for a space, which is never drawn; it also serves as the width of a space that
     * has no glyph.
     */
    public int spaceWidth;

    //Glyph Data

    //stores rectangle on sheet for glyph
    public short[][] glyphRects;
    /**
     * Number of glyphs
     */
    public int glyphCount;

    //Character Mapping Data

    public char[] charCodes;
    /**
     * Table that contains a set of bytes which map characters to glyph ids
     */
    public byte[][] charGlyphs;
    public int charCount;
    //image data (glyphs)
    public Image image;
    /**
     * Whether clipping is enabled
     */
    public boolean clip;
    /**
     * Font-level clip rectangle, in drawing coordinates, applied by drawGlyph only while clip is
     * true; it is separate from the Graphics clip.
     */
    public int clipY;
    public int clipX;
    public int clipWidth;
    public int clipHeight;
    
    /**
     * Empty constructor
     */
    public BitmapFont() {
        
    }

    /**
     * Constructor
     * @param in_ The input stream to use to apply the required data
     */
    public BitmapFont(DataInputStream in_) {
        //need to handle a few exceptions here
        try {

            //----------------------------------
            //Loading General Data
            //----------------------------------
            in_.readByte();
            int version_ = 0;

            //---------------------------------------
            //Loading Glyph Data
            //--------------------------------------
            //images
            glyphCount = in_.readUnsignedByte();
            // Per glyph: [0],[1] its top-left on the sheet, [2] width, [3] height, all unsigned
            // bytes, and [4],[5] signed bytes subtracted from the pen position before drawing.
            glyphRects = new short[this.glyphCount][6];
            for (int i = 0; i < this.glyphCount; i++) {
                glyphRects[i][0] = (short) in_.readUnsignedByte();
                glyphRects[i][1] = (short) in_.readUnsignedByte();
                glyphRects[i][2] = (short) in_.readUnsignedByte();
                glyphRects[i][3] = (short) in_.readUnsignedByte();
                glyphRects[i][4] = in_.readByte();
                glyphRects[i][5] = in_.readByte();

            }

            //general metrics
            ascent = in_.readUnsignedByte();
            // Read signed, so a negative value tightens the gap between characters.
            spacing = in_.readByte();
            descent = in_.readUnsignedByte();
            spaceWidth = in_.readUnsignedByte();

            //--------------------------------------------------------------
            //Character Mapping Data
            //--------------------------------------------------------------

            //Mapping Count
            charCount = in_.readUnsignedByte();
            charCodes = new char[charCount];
            charGlyphs = new byte[charCount][];
            //Characters
            for (int i = 0; i < this.charCount; i++) {
                // Two-byte big-endian char; entries must be in ascending order because
                // findCharIndex does a binary search over this array.
                charCodes[i] = in_.readChar();
                //Glyphs (variable length)
                int size_ = in_.readUnsignedByte();
                // One character may list several glyph ids; drawChar draws them all at the same
                // pen position and advances by the widest.
                charGlyphs[i] = new byte[size_];
                for (int j = 0; j < size_; j++) {
                    // Stored in a signed byte; readers mask with 0xFF so ids 128 to 255 still
                    // index glyphRects.
                    charGlyphs[i][j] = (byte) in_.readUnsignedByte();
                }
            }

            //---------------------------------------------------------
            //The Image Data Store
            //---------------------------------------------------------

            //loading the image
            ByteArrayOutputStream out_ = new ByteArrayOutputStream();
            // Everything left in the stream, as reported by available(), is taken as the encoded
            // image of the glyph sheet.
            byte[] byte_array_ = new byte[in_.available()];
            in_.readFully(byte_array_);
            out_.write(byte_array_, 0, byte_array_.length);
            byte_array_ = out_.toByteArray();
            image = Image.createImage(byte_array_, 0, byte_array_.length);
            //cleaning up
            out_.close();
            in_.close();
        } catch (Exception e_) {
            // Failures are only printed, so fields not yet reached keep their defaults, such as a
            // null image or null tables.
            e_.printStackTrace();
        }
    }

    /**
     * This setups the boundaries of the text font to be displayed
     * @param enabled_ whether clipping is enabled
     * @param x_ clip x
     * @param y_ clip y
     * @param w_ clip width
     * @param h_ clip height
     */
    public final void setClip(boolean enabled_, int x_, int y_, int w_, int h_) {
        //setup clipping area
        this.clip = enabled_;
        this.clipX = x_;
        this.clipY = y_;
        this.clipWidth = w_;
        this.clipHeight = h_;
    }

    //Complex Drawing Methods

    /**
     * Method to wrap a string within a table
     * @param s_ the text
     * @param w_ the maximum line width
     * @return for each line its first index, last index and width
     */
    public final short[][] wrapText(String s_, int w_) {
        // Each line record is {first index, last index inclusive, pixel width}; a line closes at a
        // newline, at the last character, or once the running width reaches w_, ending at the last
        // complete word before that point.
        char[] str_ = s_.toCharArray();
        //using a vector to hold the data to keep it dynamic
        Vector lineVector_ = new Vector();
        int lineWidth_ = 0;
        int lineEnd_ = 0;
        int lineLength_ = 0; //current line length
        boolean line_start_ = true;
        int word_start_ = 0;
        int lineBegin_ = 0;
        // States: 's' after a space, 'c' inside a word, 'n' when the current line must be closed.
        int state_ = 's';
        for (int j = 0; j < str_.length; j++) {
            char c_ = str_[j];
            switch (c_) {
                case '\n':
                    lineEnd_ = j - 1; 
                    lineWidth_ = lineLength_ - spacing; 
                    state_ = 'n'; 
                    break;
                case ' ':
                    if (state_ == 'c') {
                        // A space that ends a word records that word's end as the candidate break,
                        // with the width up to it minus the trailing spacing.
                        lineEnd_ = j - 1;
                        lineWidth_ = lineLength_ - spacing;
                    }
                    lineLength_ += (spaceWidth + spacing);
                    state_ = 's';
                    break;
                default:
                    if (line_start_) {
                        lineBegin_ = j;
                        line_start_ = false;
                    }
                    if (state_ == 's') {
                        word_start_ = j;
                    } else if (state_ == 'n') {
                        word_start_ = j;
                    }
                    lineLength_ += (getCharWidth(c_) + spacing);
                    state_ = 'c';
                    break;
            }
            //Conditions
            if (j == str_.length - 1) {
                // The final character forces the line to close, including its last word.
                lineEnd_ = j;
                lineWidth_ = lineLength_ - spacing;
                state_ = 'n';
            }
            // Example with every glyph 5 wide, spacing 1, spaceWidth 3 and w_ 20: for "AB CD" the
            // space records end 1 and width 11, C pushes the running length to 22, so {0,1,11} is
            // emitted and C begins the next line; at D, the last character, {3,4,11} is emitted.
            if (lineLength_ >= w_ || state_ == 'n') {
                // Indexes and widths are cast to short, so they must fit in 16 bits.
                short[] line_ = new short[3];
                // With no character since the last line start, the record stays all zeros, which
                // drawLines skips as an empty line.
                if (!line_start_) {
                    line_[0] = (short) lineBegin_;
                    line_[1] = (short) lineEnd_;
                    line_[2] = (short) lineWidth_;
                }
                lineVector_.addElement(line_);
                // When the word in progress began after the recorded end, it is carried over to
                // begin the next line.
                if (word_start_ > lineEnd_) { lineLength_ -= (word_start_ - lineEnd_) * spaceWidth - 2;
                    lineBegin_ = word_start_;
                }
                else { line_start_ = true; }
                // Removes the emitted width and one spacing from the running length, so what
                // remains counts toward the next line.
                lineLength_ -= (lineWidth_ + spacing);
            }
        }
        //--- translating to short[][] ---//
        short[][] lines_ = new short[lineVector_.size()][];
        Enumeration e_ = lineVector_.elements();
        for (int k_ = 0; k_ < lines_.length; k_++) {
            lines_[k_] = (short[]) e_.nextElement();
        }
        return lines_;
    }

    //Methods: Fundamental Function Blocks

    private int getCharWidth(char c_) {
        short[] glyph_ = getGlyph(c_, 0);
        if (glyph_ == null) {
            // A space without its own glyph measures as spaceWidth; any other unknown character
            // prints a message and measures 0.
            if (c_ == ' ') { return spaceWidth; } else {
                System.out.println("Character " + c_ + " not found");
                return 0;
            }
        } else { return glyph_[2]; }
    }

    private short[] getGlyph(char c_, int i) {
        int idx_;
        if ((idx_ = findCharIndex(c_, 0, charCodes.length - 1)) == -1) { return null; }
        return glyphRects[charGlyphs[idx_][i] & 0xFF];
    }

    /**
     * Recursive binary search over the ascending charCodes between min and max inclusive; returns
     * -1 once the range is empty.
     */
    private int findCharIndex(char c_, int min, int max) {
        if (max < min) { return -1; }
        int mid = (min + max) / 2;
        if (charCodes[mid] == c_) {
            return mid;
        } else if (c_ < charCodes[mid]) {
            return findCharIndex(c_, min, mid - 1);
        } else {
            return findCharIndex(c_, mid + 1, max);
        }
    }

    private int drawChar(Graphics g_, char c_, int x_, int y_) {
        // Spaces advance without drawing; characters missing from the table draw nothing and
        // advance 0.
        if (c_ == ' ') { return spaceWidth; }
        int idx_;
        if ((idx_ = findCharIndex(c_, 0, charCodes.length - 1)) == -1) {
            return 0;
        }
        byte[] glyphIds_ = charGlyphs[idx_];

        //all glyphs used
        int width_ = drawGlyph(g_, glyphRects[glyphIds_[0] & 0xFF], x_, y_);
        for (int i = 1; i < glyphIds_.length; i++) {
            width_ = Math.max(
                    width_,
                    drawGlyph(g_, glyphRects[glyphIds_[i] & 0xFF], x_, y_));
        }
        return width_;
    }

    /**
     * Sums first-glyph widths with one spacing between characters and none after the last; widths
     * 5 and 6 with spacing 1 give 12.
     */
    public final int measureWidth(char[] s_) {
        if (s_.length < 1) return 0;
        int width_ = getCharWidth(s_[0]);
        for (int i = 1; i < s_.length; i++) {
            width_ += (getCharWidth(s_[i]) + spacing);
        }
        return width_;
    }

    private int drawGlyph(Graphics g_, short[] gl_, int x_, int y_) {
        // The glyph's signed offsets shift it from the pen position before both clipping and
        // drawing.
        x_ -= gl_[4];
        y_ -= gl_[5];
        int dy_ = y_;
        short width_ = gl_[2];
        int height_ = gl_[3];

        if (clip) {
            // A glyph wholly outside the font clip is not drawn but still reports its width, so
            // the pen keeps advancing.
            if (x_ + gl_[2] < clipX) { return gl_[2]; }
            if (x_ > clipX + clipWidth) { return gl_[2]; }
            if (y_ + gl_[3] < clipY) { return gl_[2]; }
            if (y_ > clipY + clipHeight) { return gl_[2]; }

            //if top edge out of bounds
            if (y_ < clipY) {
                dy_ = clipY;
                height_ -= (clipY - y_);
            }
            //if bottom edge out of bounds
            else if (clipY + clipHeight < y_ + height_) {
                dy_ = y_;
                height_ -= (y_ + height_ - (clipY + clipHeight));
            }
        }
        // The caller's clip is put back once the glyph is drawn.
        int cx_ = g_.getClipX(), cy_ = g_.getClipY();
        int cw_ = g_.getClipWidth(), ch_ = g_.getClipHeight();
        // Narrowing the clip to the glyph's box and drawing the whole sheet offset by the glyph's
        // sheet position shows just that glyph at x_, y_.
        g_.setClip(x_, dy_, width_, height_);
        g_.drawImage(image, x_ - gl_[0], y_ - gl_[1], Graphics.LEFT | Graphics.TOP);
        g_.setClip(cx_, cy_, cw_, ch_);
        
        return gl_[2];
    }

    //-----Higher Level Drawing Methods-------//

    public final int drawText(Graphics g_, String s_, int x_, int y_, int anchor_) {
        s_ = s_.toUpperCase();
        return drawTextRaw(g_, s_, x_, y_, anchor_);
    }

    public final int drawTextRaw(Graphics g_, String s_, int x_, int y_, int anchor_) {
        char[] str_ = s_.toCharArray();
        int baseline_ = y_;
        // Turns the anchor y into a baseline: BOTTOM puts the descent above y, VCENTER puts the
        // baseline half the ascent below y, and any other anchor treats y as the top.
        if ((anchor_ & Graphics.BOTTOM) != 0) {
            baseline_ -= descent;
        } else if ((anchor_ & Graphics.VCENTER) != 0) {
            baseline_ += (ascent / 2);
        } else {
            baseline_ += ascent;
        }
        int width_ = 0;
        if ((anchor_ & Graphics.RIGHT) != 0) {
            width_ = measureWidth(str_);
            x_ -= width_;
        } else if ((anchor_ & Graphics.HCENTER) != 0) {
            width_ = measureWidth(str_);
            x_ -= width_ / 2;
        }
        // Zero width means left alignment or text that measured 0; the returned width then sums
        // every advance including a spacing after the last character, so widths 5 and 6 with
        // spacing 1 return 13, not 12.
        if (width_ == 0) {
            //left
            for (int i = 0; i < str_.length; i++) {
                width_ += drawChar(g_, str_[i], x_ + width_, baseline_);
                width_ += spacing;
            }
        } else {
            //center/right
            for (int i = 0; i < str_.length; i++) {
                x_ += drawChar(g_, str_[i], x_, baseline_) + spacing;
            }
        }
        return width_;
    }

    public final short[][] drawWrapped(
            Graphics g_,
            String s_,
            int x_,
            int y_,
            int w_,
            int h_,
            int anchor_) {
        s_ = s_.toUpperCase();
        return drawWrappedRaw(g_, s_, x_, y_, w_, h_, anchor_);
    }

    public final short[][] drawWrappedRaw(
            Graphics g_,
            String s_,
            int x_,
            int y_,
            int w_,
            int h_,
            int anchor_) {
        // All lines are returned, including those that did not fit in h_ and were not drawn.
        short[][] lines_ = wrapText(s_, w_);
        drawLines(g_, s_, lines_, x_, y_, w_, h_, anchor_);

        return lines_;
    }

    private short[][] drawLines(
            Graphics g_,
            String s_,
            short[][] lines_,
            int x_,
            int y_,
            int w_,
            int h_,
            int anchor_) {
        //calc sizes
        int vis_ = 0;
        // Visible lines are as many whole line heights as fit in h_, at least 1 and at most the
        // line count; h_ 40 with ascent 8 and descent 2 shows 4.
        if ((vis_ = h_ / (ascent + descent)) < 1) {
            vis_ = 1;
        }
        if (lines_.length < vis_) {
            vis_ = lines_.length;
        }
        // A single line counts only its ascent for vertical placement.
        int total_ = vis_ == 1 ? vis_ * ascent : vis_ * (descent + ascent);

        //calc y
        int lineY_;
        // lineY_ is the first baseline: BOTTOM ends the block at y_, VCENTER centres it in h_,
        // otherwise the block starts at y_.
        if ((anchor_ & Graphics.BOTTOM) != 0) {
            lineY_ = y_ + ascent - total_;
        } else if ((anchor_ & Graphics.VCENTER) != 0) {
            lineY_ = y_ + ascent + ((h_ - total_) >> 1);
        } else {
            lineY_ = y_ + ascent;
        }

        //calc x
        if ((anchor_ & Graphics.RIGHT) != 0) {
            // x_ becomes the box's right edge or centre; drawLine then shifts each line by its own
            // width.
            x_ += w_;
        } else if ((anchor_ & Graphics.HCENTER) != 0) {
            x_ += (w_ / 2);
        }
        //draw
        for (int i = 0; i < vis_; i++) {
            // Zero-width records still take up a line height.
            if (lines_[i][2] != 0) {
                drawLine(g_, s_.toCharArray(), x_, lineY_, anchor_, lines_[i]);
            }
            lineY_ += (descent + ascent);
        }
        return lines_;
    }

    private void drawLine(
            Graphics g_,
            char[] str_, 
            int x_, 
            int y_, 
            int anchor_, 
            short[] line_) {
        if ((anchor_ & Graphics.RIGHT) != 0) {
            x_ -= line_[2];
        } else if ((anchor_ & Graphics.HCENTER) != 0) {
            x_ -= (line_[2] / 2);
        }
        for (int i = line_[0]; i < line_[1] + 1; i++) {
            x_ += (drawChar(g_, str_[i], x_, y_) + spacing);
        }
    }
}
