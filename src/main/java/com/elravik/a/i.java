package com.elravik.a;

public final class i implements a {
    final a do_;
	i(a callback) {
		this.do_ = callback;
	}
	@Override
	public final void do_() {
	   this.do_.do_();
	   h.access$2100();
	}
	@Override
	public final void do__2(String data) {
	   this.do_.do__2(data);
	   h.access$2100();
	}
}
