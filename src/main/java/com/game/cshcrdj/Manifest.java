package com.game.cshcrdj;

public final class Manifest {
  public static final class permission {
    /**
     * The permission name is prefixed with the application id, so the two must change together.
     */
    public static final String TT_PANGOLIN = "com.game.hcrwzgd.vivo.openadsdk.permission.TT_PANGOLIN";
  }
}
