/*
 * Three JDK support levels, each with a display label. fromString maps text to a constant and
 * falls back to UNSUPPORTED for null, empty or unknown input.
 */
package com.sysazo.config.api.release;

import com.sysazo.config.utils.NamedEnum;

public enum JdkCheckSupport implements NamedEnum {

  LTS_SUPPORTED, SUPPORTED, UNSUPPORTED;

  @Override
  public String getDisplayName() {
    switch (this) {
      case SUPPORTED:
        return "Selected JDK support";
      case LTS_SUPPORTED:
        return "Selected JDK + LTS support";
      case UNSUPPORTED:
        return "Unsupported";
      default:
        break;
    }
    return "";
  }

  public static JdkCheckSupport fromString(String input) {
    if (input == null || input.isEmpty()) {
      return UNSUPPORTED;
    }

    try {
      // valueOf needs the exact, case-sensitive constant name: "supported" throws and so yields
      // UNSUPPORTED.
      return JdkCheckSupport.valueOf(input);
    } catch (Exception e) {
      return UNSUPPORTED;
    }
  }
}
