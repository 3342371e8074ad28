package com.bytedance.sdk.dp.core.business.base;

import androidx.lifecycle.MutableLiveData;

/**
 * Stand-in for the content SDK's base view model: results carry a status, the data and an extra
 * value; {@link #loading} is true while a load runs.
 */
public class BaseViewModel {

    public enum Status {
        SUCCESS, FAILED
    }

    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public static final class Result<T> {
        private final Status status;
        private final T data;
        private final Object extra;

        private Result(Status status, T data, Object extra) {
            this.status = status;
            this.data = data;
            this.extra = extra;
        }

        public static <T> Result<T> success(T data, Object extra) {
            return new Result<>(Status.SUCCESS, data, extra);
        }

        public static <T> Result<T> failed() {
            return new Result<>(Status.FAILED, null, null);
        }

        public Status getStatus() {
            return status;
        }

        public T getData() {
            return data;
        }

        public Object getExtra() {
            return extra;
        }
    }
}
