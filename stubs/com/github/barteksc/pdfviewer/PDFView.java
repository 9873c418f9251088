/*
 * Stand-in for the PDF view of android-pdf-viewer, which is not served and whose renderer is not
 * rebuilt here: it draws nothing. load() reads the whole stream on a background thread, counts the
 * PDF's page objects and reports that count on the main thread.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    /**
     * The \b leaves /Type /Pages out. Pages inside compressed object streams go uncounted, where
     * the library counts every page.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener onLoadCompleteListener;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        /** A missing or unreadable stream loads nothing, and no load is reported. */
        public void load() {
            if (stream == null) return;
            new Thread(() -> {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = stream) {
                    in.transferTo(bytes);
                } catch (IOException e) {
                    return;
                }
                int pages = 0;
                for (Matcher m = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1)); m.find(); ) pages++;
                final int count = pages;
                if (onLoadCompleteListener != null) new Handler(Looper.getMainLooper()).post(() -> onLoadCompleteListener.loadComplete(count));
            }).start();
        }
    }
}
