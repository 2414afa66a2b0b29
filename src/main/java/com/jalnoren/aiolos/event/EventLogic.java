/*
 * Buffers events in memory and, on flush, appends them to event.cache as one JSON line each.
 * getCachedEvents flushes first, so the lines it returns include events that were still in memory.
 * clearEvents empties the file. Every public method holds the instance lock, so enqueue cannot
 * change the list while a flush is iterating over it.
 */
package com.jalnoren.aiolos.event;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.data.EventRecord;
import com.jalnoren.aiolos.system.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件缓存：记录的事件先留在内存，flushEvents 时每条一行 JSON 追加到缓存文件，上报成功后清空
 */
public class EventLogic {

    private static final EventLogic instance = new EventLogic();

    /**
     * Guarded by the instance lock. It holds events that have not yet been written to the file.
     */
    private final List<EventRecord> pendingEvents = new ArrayList<>();

    public static synchronized EventLogic getInstance() {
        return instance;
    }

    public synchronized void enqueue(EventRecord event) {
        pendingEvents.add(event);
    }

    public synchronized void flushEvents() throws JSONException {
        File cacheFile = cacheFile();
        for (EventRecord event : pendingEvents) {
            JSONObject j = new JSONObject();
            j.put("eid", event.getEventId());
            j.put("etm", event.getEventTime());
            j.put("eud", event.getSessionId());
            j.put("eva", event.getValue());
            j.put("eex", event.getExtra());
            j.put("esg", event.getSignal());
            j.put("ere", event.getRegion());
            FileUtil.writeFile(cacheFile, j.toString(), true);
        }
        // The list is cleared only after every event is written. If put throws partway through,
        // the list keeps all its events, and those already written are appended again on the next
        // flush.
        pendingEvents.clear();
    }

    /**
     * 缓存的事件（先把内存中的写入文件），每条为一个 JSON 对象
     */
    public synchronized List<String> getCachedEvents() throws JSONException {
        // Flushing first means events recorded just before an upload are included in the lines it
        // reads.
        flushEvents();
        return FileUtil.readLines(cacheFile());
    }

    public synchronized void clearEvents() {
        FileUtil.clearFile(cacheFile());
    }

    private File cacheFile() {
        return FileUtil.getCacheFile(AiolosConfig.getInstance().getContext(), "event.cache");
    }
}
