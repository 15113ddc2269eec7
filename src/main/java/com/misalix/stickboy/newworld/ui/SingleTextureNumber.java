/*
 * Shows a number drawn from texture glyphs that follows a DigitNumber created with a start value
 * and digit count. Each act advances the DigitNumber and rewrites the shown text only when update
 * reports a change. setStr and setValue only set a new target value.
 */
package com.misalix.stickboy.newworld.ui;

import com.misalix.common.TextureString;
import com.misalix.common.actor.TexStringActor;

public class SingleTextureNumber extends TexStringActor{
    DigitNumber digitNumber;
    final StringBuilder sb = new StringBuilder();

    public SingleTextureNumber(TextureString ts, long from, int digits) {
        super(ts);
        digitNumber = new DigitNumber(from, digits);
        super.setString(getText());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Skips rebuilding the glyph string on frames where the value didn't change.
        if (digitNumber.update(delta)){
            super.setString(getText());
        }
    }

    public StringBuilder getText(){
        return digitNumber.current_str(sb);
    }

    public DigitNumber getDigitNumber() {
        return digitNumber;
    }

    public void setStr(CharSequence string) {
        // Parses the text as a long; text that is not a number throws NumberFormatException.
        setValue(Long.valueOf(string.toString()));
    }

    SingleTextureNumber setValue(long dest_value) {
        digitNumber.set_dest_value(dest_value);
        return this;
    }
}
