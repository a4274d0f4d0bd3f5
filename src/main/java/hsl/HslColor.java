/*
 * Immutable value holding hue, saturation and lightness as floats, with equality, hashing and a
 * readable string built from all three.
 */
package hsl;

public final class HslColor {
    public final float hue;
    public final float saturation;
    public final float lightness;

    public HslColor(float hue, float saturation, float lightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.lightness = lightness;
    }

    public final String toString() {
        return "HSL(h=" + this.hue + ", s=" + this.saturation + ", l=" + this.lightness + ")";
    }

    public final int hashCode() {
        // Folds hue, then saturation, then lightness with multiplier 31, so component order
        // affects the hash.
        return Float.hashCode(this.lightness) + ((Float.hashCode(this.saturation) + (Float.hashCode(this.hue) * 31)) * 31);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HslColor)) {
            return false;
        }
        HslColor hslColor = (HslColor) obj;
        // Float.compare counts NaN equal to NaN and 0.0f unequal to -0.0f, consistent with
        // Float.hashCode above.
        return Float.compare(this.hue, hslColor.hue) == 0 && Float.compare(this.saturation, hslColor.saturation) == 0 && Float.compare(this.lightness, hslColor.lightness) == 0;
    }
}
