// Stand-in for RxBus (com.blankj:rxbus, not served): the members the app calls, on RxJava 2.
// An event posted with a tag reaches every callback subscribed under the same tag (null for "no tag")
// whose type argument the event is an instance of; callbacks run on AndroidSchedulers.mainThread().
package com.blankj.rxbus;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {

    private static final String TAG = "RxBus";

    private final Subject<TagMessage> bus = PublishSubject.<TagMessage>create().toSerialized();
    private final Map<Object, List<Disposable>> subscriptions = new HashMap<>();

    private static final class Holder {
        private static final RxBus BUS = new RxBus();
    }

    private RxBus() {
    }

    public static RxBus getDefault() {
        return Holder.BUS;
    }

    public void post(final Object event) {
        post(event, null);
    }

    public void post(final Object event, final String tag) {
        if (event == null) throw new NullPointerException("event is null");
        bus.onNext(new TagMessage(event, tag));
    }

    public <T> void subscribe(final Object subscriber, final String tag, final Callback<T> callback) {
        if (subscriber == null || callback == null) throw new NullPointerException("subscriber or callback is null");
        final Class<?> type = callback.eventType();
        Disposable disposable = bus
                .filter(new Predicate<TagMessage>() {
                    @Override
                    public boolean test(TagMessage message) {
                        return message.matches(type, tag);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TagMessage>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void accept(TagMessage message) {
                        callback.onEvent((T) message.event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.e(TAG, "callback of " + subscriber + " failed", throwable);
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

    public void unregister(final Object subscriber) {
        List<Disposable> list;
        synchronized (subscriptions) {
            list = subscriptions.remove(subscriber);
        }
        if (list == null) return;
        for (Disposable disposable : list) {
            disposable.dispose();
        }
    }

    public abstract static class Callback<T> {

        public abstract void onEvent(T t);

        /** The class of T, read from the subclass's type argument. */
        Class<?> eventType() {
            Type superType = getClass().getGenericSuperclass();
            while (superType instanceof Class && superType != Callback.class) {
                superType = ((Class<?>) superType).getGenericSuperclass();
            }
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
                if (arg instanceof Class) return (Class<?>) arg;
            }
            return Object.class;
        }
    }

    private static final class TagMessage {
        final Object event;
        final String tag;

        TagMessage(Object event, String tag) {
            this.event = event;
            this.tag = tag;
        }

        boolean matches(Class<?> type, String subscribedTag) {
            return type.isInstance(event) && (tag == null ? subscribedTag == null : tag.equals(subscribedTag));
        }
    }
}
