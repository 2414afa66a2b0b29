/*
 * Process-wide event bus over one RxJava PublishSubject carrying tag-and-event pairs. The subject
 * is serialized, so post may be called from any thread. Subscribers see only events posted after
 * they subscribe, filtered by equal tag and by instance type; a null event never matches.
 */
package com.jalnoren.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线（RxJava）：按标签发送事件，订阅者按标签与类型接收
 */
public class RxBus {

    private static RxBus instance;

    private final Subject<Object[], Object[]> bus = new SerializedSubject<>(PublishSubject.<Object[]>create());

    public static synchronized RxBus get() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    public void post(String tag, Object event) {
        bus.onNext(new Object[]{tag, event});
    }

    /** 标签为 tag、类型为 type 的事件 */
    public <T> Observable<T> toObservable(final String tag, final Class<T> type) {
        return bus.filter(e -> tag.equals(e[0]) && type.isInstance(e[1])).map(e -> type.cast(e[1]));
    }
}
