/*
 * Holds one permission-name constant built around the app's package name.
 */
package com.tencent.tmgp.pridarel.shanximaj;

public final class Manifest 
{
  public static final class permission 
  {
    public static final String shanximaj = "getui.permission.GetuiService.com.tencent.tmgp.pridarel.shanximaj";
  }
}
