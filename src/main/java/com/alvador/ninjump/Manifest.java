package com.alvador.ninjump;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Package-scoped permission name used for cloud-to-device push messages.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.alvador.ninjump.permission.C2D_MESSAGE";
  }
}
