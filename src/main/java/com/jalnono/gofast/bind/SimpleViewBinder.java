package com.jalnono.gofast.bind;

import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Classe pour binder les data d'un objet vers les views, le pendant de {@link SimpleDataBinder}.
 */
public class SimpleViewBinder {

    private ImageDownloader imageDownloader;
    private ViewBinder viewBinder;

    public SimpleViewBinder() {

    }

    /**
     * Charge l'image d'une url dans une ImageView (telechargement et cache cote client).
     */
    public interface ImageDownloader {
        void downloadImage(String url, ImageView imageView);
    }

    /**
     * Retourne true quand la vue a ete remplie, false pour laisser le bind par defaut.
     */
    public interface ViewBinder {
        boolean setViewValue(View view, Object data, String textRepresentation);
    }

    public void setImageDownloader(ImageDownloader imageDownloader) {
        this.imageDownloader = imageDownloader;
    }

    public void setViewBinder(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public ViewBinder getViewBinder() {
        return viewBinder;
    }

    /**
     * from[i] alimente la vue to[i]. Les ids absents de view sont ignores ; un getter qui echoue
     * (donnee absente) laisse sa vue vide.
     */
    public void bindView(View view, Object object, Method[] from, int[] to) {
        if (object == null || view == null) {
            return;
        }
        for (int i = 0; i < to.length; i++) {
            View v = view.findViewById(to[i]);
            if (v == null) {
                continue;
            }
            Object data;
            try {
                data = invoke(from[i], object);
            } catch (IllegalStateException e) {
                data = null;
            }
            String text = data == null ? "" : data.toString();
            if (viewBinder != null && viewBinder.setViewValue(v, data, text)) {
                continue;
            }
            if (v instanceof Checkable && data instanceof Boolean) {
                ((Checkable) v).setChecked((Boolean) data);
            } else if (v instanceof TextView) {
                ((TextView) v).setText(text);
            } else if (v instanceof ImageView) {
                if (data instanceof Integer) {
                    ((ImageView) v).setImageResource((Integer) data);
                } else if (imageDownloader != null) {
                    imageDownloader.downloadImage(text, (ImageView) v);
                }
            }
        }
    }

    public static Object invoke(Method m, Object object) {
        return SimpleDataBinder.invoke(m, object);
    }
}
