// Stand-in for the RxBus library (com.blankj:rxbus, not served): a minimal copy of the members the
// net layer needs (post, subscribe by tag, unregister); another part brings the full stand-in.
package com.blankj.rxbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

public final class RxBus {
    private static final RxBus DEFAULT = new RxBus();

    private final FlowableProcessor<Object[]> bus = PublishProcessor.<Object[]>create().toSerialized();
    private final Map<Object, List<Disposable>> subscriptions = new HashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        post(event, "");
    }

    public void post(Object event, String tag) {
        bus.onNext(new Object[]{event, tag});
    }

    /** Delivers, on the main thread, each event posted under tag whose type is the callback's. */
    public <T> void subscribe(Object subscriber, final String tag, final Callback<T> callback) {
        Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        final Class<?> eventClass = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Disposable disposable = bus.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object[]>() {
            @SuppressWarnings("unchecked")
            @Override
            public void accept(Object[] posted) {
                if (tag.equals(posted[1]) && eventClass.isInstance(posted[0])) {
                    callback.onEvent((T) posted[0]);
                }
            }
        });
        synchronized (subscriptions) {
            List<Disposable> list = subscriptions.get(subscriber);
            if (list == null) {
                list = new ArrayList<>();
                subscriptions.put(subscriber, list);
            }
            list.add(disposable);
        }
    }

    public void unregister(Object subscriber) {
        List<Disposable> list;
        synchronized (subscriptions) {
            list = subscriptions.remove(subscriber);
        }
        if (list != null) {
            for (Disposable disposable : list) {
                disposable.dispose();
            }
        }
    }

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }
}
