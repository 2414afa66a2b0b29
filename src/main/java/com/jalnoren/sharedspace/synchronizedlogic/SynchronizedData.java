/*
 * Plain holder for one app's shared content, its version and verification flag.
 */
package com.jalnoren.sharedspace.synchronizedlogic;

public class SynchronizedData
{
    public String packageName;
    public int version = 0;
    public String content = "";
    public boolean verified = false;
}
