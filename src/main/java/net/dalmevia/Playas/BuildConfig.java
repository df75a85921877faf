package net.dalmevia.Playas;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
