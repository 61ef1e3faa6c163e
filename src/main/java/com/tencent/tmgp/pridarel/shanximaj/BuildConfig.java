package com.tencent.tmgp.pridarel.shanximaj;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
