/*
 * Fills list rows from ExhibitionModule items, each row showing one image and the exhibition name.
 * Rows are recycled through the ExhibitionTag holder stored in the view's tag. When the flag set
 * through setAlphaAnimating is on, each row returned fades to half opacity.
 */
package com.prilaro.note.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.note.R;
import com.prilaro.note.module.ExhibitionModule;

import java.util.List;

public class ExhibitionAdapter extends ArrayAdapter<ExhibitionModule> {
    private Context context;
    private int layoutResourceId;

    /**
     * Read on each getView, so a change affects only rows bound afterwards.
     */
    private boolean alphaAnimating;

    public ExhibitionAdapter(Context context, int layoutResourceId, List<ExhibitionModule> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Logs every row bind under the "complete" tag.
        Log.d("complete", "get view " + position);

        ExhibitionTag tag;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResourceId, null);
            tag = new ExhibitionTag();
            tag.exhibitionImage = (ImageView) convertView.findViewById(R.id.exhibitionImage);
            tag.exhibitionText = (TextView) convertView.findViewById(R.id.exhibitionText);
            convertView.setTag(tag);
        } else {
            tag = (ExhibitionTag) convertView.getTag();
        }

        // Clears any fade left on a recycled row before deciding whether to start a new one.
        convertView.clearAnimation();
        if (alphaAnimating) {
            // Fades from full to half opacity over 200 ms. setFillAfter keeps the row at half
            // opacity after the animation ends instead of letting it snap back.
            Animation alphaAnimation = new AlphaAnimation(1, 0.5f);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(200);
            convertView.startAnimation(alphaAnimation);
        }

        // Any exception while binding, such as one from a null item, is only printed. The row is
        // still returned and keeps whatever image and text it showed before.
        try {
            ExhibitionModule em = getItem(position);
            // Picks the largest available image first; if none is present the image is cleared so a
            // recycled row does not show the bitmap it showed before.
            if (em.getExhibition_imgs_640_1136() != null) {
                tag.exhibitionImage.setImageBitmap(em.getExhibition_imgs_640_1136());
            } else if (em.getExhibition_imgs_640_286() != null) {
                tag.exhibitionImage.setImageBitmap(em.getExhibition_imgs_640_286());
            } else if (em.getExhibition_imgs_216_168() != null) {
                tag.exhibitionImage.setImageBitmap(em.getExhibition_imgs_216_168());
            } else {
                tag.exhibitionImage.setImageBitmap(null);
            }
            tag.exhibitionText.setText(em.getExhibition_name());


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;

    }

    public void setAlphaAnimating(boolean alphaAnimating) {
        this.alphaAnimating = alphaAnimating;
    }

    /**
     * Holds the row's image and text views so recycled rows skip findViewById.
     */
    class ExhibitionTag {
        public ImageView exhibitionImage;
        public TextView exhibitionText;
    }
}
