// Stand-in for EasyHttp (com.hjq.http), which no registry here serves: OkHttp underneath, a request
// object's non-null private fields sent as form parameters (a File field makes a FORM body multipart),
// the JSON answer parsed with fastjson into the callback's generic type, callbacks on the main thread
// while the LifecycleOwner lives.
package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.BodyType;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class EasyHttp {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static PostRequest post(LifecycleOwner owner) {
        return new PostRequest(owner);
    }

    public static DownloadRequest download(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }

    static Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : EasyConfig.getInstance().headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    public static final class PostRequest {
        private final LifecycleOwner mOwner;
        private IRequestApi mApi;

        PostRequest(LifecycleOwner owner) {
            mOwner = owner;
        }

        public PostRequest api(IRequestApi api) {
            mApi = api;
            return this;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public void request(OnHttpListener listener) {
            Call call = EasyConfig.getInstance().client.newCall(
                    EasyHttp.request(EasyConfig.getInstance().server + mApi.getApi()).post(body()).build());
            deliver(mOwner, () -> listener.onStart(call));
            Type type = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    finish(e);
                }

                @Override
                public void onResponse(Call c, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        Object result = JSON.parseObject(body.string(), type, Feature.SupportNonPublicField);
                        deliver(mOwner, () -> {
                            // This stub keeps no cache, so the cache flag is always false.
                            listener.onSucceed(result, false);
                            listener.onEnd(call);
                        });
                    } catch (Exception e) {
                        finish(e);
                    }
                }

                private void finish(Exception e) {
                    deliver(mOwner, () -> {
                        listener.onFail(e);
                        listener.onEnd(call);
                    });
                }
            });
        }

        private RequestBody body() {
            Map<String, Object> fields = new LinkedHashMap<>();
            try {
                // Every non-static field with a value is sent under its Java name; unlike
                // EasyHttp, no @HttpIgnore or @HttpRename annotation is honoured here.
                for (Class<?> c = mApi.getClass(); c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                        field.setAccessible(true);
                        Object value = field.get(mApi);
                        if (value != null) fields.put(field.getName(), value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // A JSON body type still gets a form-encoded body in this stub, unlike EasyHttp, which
            // sends the fields as JSON; without a FORM type a File field is sent as the text of
            // its path.
            boolean form = mApi instanceof IRequestType && ((IRequestType) mApi).getBodyType() == BodyType.FORM;
            if (form && fields.values().stream().anyMatch(v -> v instanceof File)) {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                fields.forEach((name, value) -> {
                    if (value instanceof File) {
                        multipart.addFormDataPart(name, ((File) value).getName(),
                                RequestBody.create((File) value, MediaType.parse("application/octet-stream")));
                    } else {
                        multipart.addFormDataPart(name, String.valueOf(value));
                    }
                });
                return multipart.build();
            }
            FormBody.Builder body = new FormBody.Builder();
            fields.forEach((name, value) -> body.add(name, String.valueOf(value)));
            return body.build();
        }
    }

    /**
     * A destroyed owner only drops the queued callbacks here, and the OkHttp call still runs to
     * its end, whereas EasyHttp cancels an owner's requests when its lifecycle is destroyed.
     */
    static void deliver(LifecycleOwner owner, Runnable runnable) {
        MAIN.post(() -> {
            if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) runnable.run();
        });
    }

    public static final class DownloadRequest {
        private final LifecycleOwner mOwner;
        private File mFile;
        private String mUrl;
        private OnDownloadListener mListener;

        DownloadRequest(LifecycleOwner owner) {
            mOwner = owner;
        }

        /** Downloads are always fetched with GET. */
        public DownloadRequest method(HttpMethod method) {
            return this;
        }

        public DownloadRequest file(File file) {
            mFile = file;
            return this;
        }

        public DownloadRequest url(String url) {
            mUrl = url;
            return this;
        }

        public DownloadRequest listener(OnDownloadListener listener) {
            mListener = listener;
            return this;
        }

        public void start() {
            deliver(mOwner, () -> mListener.onStart(mFile));
            EasyConfig.getInstance().client.newCall(request(mUrl).get().build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    end(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body(); InputStream in = body.byteStream();
                         OutputStream out = new FileOutputStream(mFile)) {
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        long total = body.contentLength(), done = 0;
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            deliver(mOwner, () -> mListener.onProgress(mFile, progress));
                        }
                    } catch (IOException e) {
                        end(e);
                        return;
                    }
                    end(null);
                }

                private void end(Exception e) {
                    deliver(mOwner, () -> {
                        if (e == null) mListener.onComplete(mFile);
                        else mListener.onError(mFile, e);
                        mListener.onEnd(mFile);
                    });
                }
            });
        }
    }
}
