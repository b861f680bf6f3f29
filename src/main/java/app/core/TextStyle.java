package app.core;

import android.graphics.Color;
import android.graphics.Typeface;

public class TextStyle {
    private String text = null;
    private int alignment = 0;
    private float textSize = 22f;
    private static final float SMALL_SIZE = 20f;
    private static final float DEFAULT_SIZE = 22f;
    private static final float LARGE_SIZE = 24f;
    private static final int DEFAULT_ALIGN = 0;
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor = Color.WHITE;
    private float spaceBetweenLines = 0.7f;

    public int getAlignment() {
        return this.alignment;
    }

    public float getLineSpacing() {
        return this.spaceBetweenLines;
    }

    public String getText() {
        return this.text;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }


    public void setAlignment(int value) {
        this.alignment = value;
    }


    public void setText(String text) {
        if (text == null) {
            return;
        }
        if (text.length() == 0) {
            return;
        }
        this.text = text;
    }


    public void setTextColor(String text) {
        if (text == null) return;
        if (text.length() != 6) return;

        String color = ByNameComparator.decode("") + text;
        try {
            this.textColor = Color.parseColor(color);
        } catch (IllegalArgumentException ignored) {
            this.textColor = Color.WHITE;
        }
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setLineSpacing(String spacing) {
        if (spacing == null) return;
        if (spacing.length() == 0) return;
        try {
            Float s = Float.valueOf(spacing);
            this.spaceBetweenLines = ((Float) (s * Float.valueOf(String.valueOf(0.1f)))).floatValue();
        } catch (NumberFormatException e) {
            this.spaceBetweenLines = 0.7f;
        }
    }

    public void setTypeface(String type) {
        if (type == null) return;
        if (type.equalsIgnoreCase(TextBox.decode(""))) {
            this.typeface = Typeface.DEFAULT_BOLD;
        } else {
            this.typeface = Typeface.DEFAULT;
        }
    }

    public void setTextSize(String size) {
        if (size == null) return;

        if (size.equalsIgnoreCase(ByNameComparator.decode(""))) {
            this.textSize = SMALL_SIZE;
        } else if (size.equalsIgnoreCase(TextBox.decode(""))) {
            this.textSize = LARGE_SIZE;
        } else {
            this.textSize = DEFAULT_SIZE;
        }
    }

    // 문자열 끝에서부터 두 개의 키로 번갈아 XOR 하여 복원한다.
    public static String decode(String encoded) {
        int length = encoded.length();
        char[] decoded = new char[length];
        int index = length - 1;
        while (index >= 0) {
            decoded[index] = (char) (encoded.charAt(index) ^ 0x5d);
            index--;
            if (index < 0) break;
            decoded[index] = (char) (encoded.charAt(index) ^ 0xb);
            index--;
        }
        return new String(decoded);
    }
}
