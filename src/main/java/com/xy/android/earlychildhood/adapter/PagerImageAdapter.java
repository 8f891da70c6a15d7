/*
 * ViewPager adapter that shows one image page per map, decoding the drawable resource id held
 * under "image" into a bitmap. instantiateItem inflates a page, adds it to the container and
 * returns the view itself as the page key. That is why isViewFromObject compares by identity and
 * destroyItem can remove the key directly.
 */
package com.xy.android.earlychildhood.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xy.android.earlychildhood.R;

import java.util.List;
import java.util.Map;

public class PagerImageAdapter extends PagerAdapter
{

    List<Map<String, Integer>> images;
    private Context context;

    public PagerImageAdapter(Context context, List<Map<String, Integer>> imgs)
    {
        this.context = context;
        this.images = imgs;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        // Every map needs an "image" entry, because a missing one gives a null Integer that throws
        // when unboxed to the int resource id.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                                                     images.get(position).get("image"));
        // fall back to the launcher icon when the resource cannot be decoded
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.image_layout, null);
        ImageView imageView = view.findViewById(R.id.image_view);
        imageView.setImageBitmap(bitmap);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
