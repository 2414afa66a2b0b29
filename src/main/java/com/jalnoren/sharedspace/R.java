package com.jalnoren.sharedspace;

public final class R {
}
