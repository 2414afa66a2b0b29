package com.elravik.a;

public interface a {
    public void do__2(String data);
    public void do_();
}
