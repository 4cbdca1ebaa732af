package unnamed;

public final class ColorShade {
  /** Lowers each RGB channel by amount; a channel that would not stay
   * above zero is cleared. */
  public static int darken(int color, int amount) {
    amount &= 0xff;
    if ((color & (0xff << 16)) - (amount << 16) > 0) {
      color -= (amount << 16);
    } else {
      color = color & 0xffff;
    }
    if ((color & (0xff << 8)) - (amount << 8) > 0) {
      color -= (amount << 8);
    } else {
      color = color & 0xff00ff;
    }
    if ((color & (0xff)) - amount > 0) {
      color -= amount;
    } else {
      color = color & 0xffff00;
    }
    return color;
  }

  /** Raises each RGB channel by amount, saturating at 0xff. */
  public static int lighten(int color, int amount) {
    amount &= 0xff;
    if (((color >> 16) & 0xff) + amount < 255) {
      color += (amount << 16);
    } else {
      color |= 0xff0000;
    }
    if (((color >> 8) & 0xff) + amount < 255) {
      color += (amount << 8);
    } else {
      color |= 0xff00;
    }
    if ((color & 0xff) + amount < 255) {
      color += amount;
    } else {
      color |= 0xff;
    }
    return color;
  }
}
