/*
 * Feeds a ListView with FeedbackModel rows, each drawn from list_feedback with a title, a date, a
 * message and five star icons. getView keeps a ViewHolder in each row's tag, so the findViewById
 * lookups run only when a row is first inflated. It then copies the item's texts and sets each
 * star to filled or empty according to the item's rating. The adapter keeps the list it was given
 * and reads it on every call, so getCount and getView follow the caller's current contents.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeza.driver.R;
import com.obdeza.driver.model.FeedbackModel;
import com.obdeza.driver.model.User;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

    private Activity act;
    private LayoutInflater inflater;
    private List<FeedbackModel> listFeedback;
    private User user = new User();

    public FeedbackAdapter(Activity act, List<FeedbackModel> listFeedback) {
        this.act = act;
        this.listFeedback = listFeedback;
        // The inflater is fetched once here; getView relies on it being set, since it has no
        // fallback lookup.
        inflater = (LayoutInflater) act.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listFeedback.size();
    }

    @Override
    public Object getItem(int i) {
        return listFeedback.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches one row's child views. One instance is attached to each inflated row through setTag
     * and read back through getTag when the ListView hands the row back for reuse.
     */
    static class ViewHolder {
        TextView tv_title, tv_date, tv_message;
        ImageView iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A null view means a fresh inflate, which also builds and tags the holder. A non-null
        // view is a recycled row from this adapter, so its tag is already a ViewHolder.
        if (view == null) {
            view = inflater.inflate(R.layout.list_feedback, null);
            holder = new ViewHolder();
            holder.tv_title = view.findViewById(R.id.tv_title);
            holder.tv_date = view.findViewById(R.id.tv_date);
            holder.tv_message = view.findViewById(R.id.tv_message);
            holder.iv_star_1 = view.findViewById(R.id.iv_star_1);
            holder.iv_star_2 = view.findViewById(R.id.iv_star_2);
            holder.iv_star_3 = view.findViewById(R.id.iv_star_3);
            holder.iv_star_4 = view.findViewById(R.id.iv_star_4);
            holder.iv_star_5 = view.findViewById(R.id.iv_star_5);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The three texts are set on every bind, so a recycled row shows only the current item's
        // title, date and message.
        FeedbackModel rowItem = listFeedback.get(i);
        holder.tv_title.setText(rowItem.getTitle());
        holder.tv_date.setText(rowItem.getDate());
        holder.tv_message.setText(rowItem.getMessage());
        // Stars 1 to N are filled and the rest emptied; for example, a rating of 3 fills stars 1-3
        // and empties stars 4 and 5. Each case sets all five icons, so a recycled row does not
        // keep its previous item's stars. A rating outside 1 to 5 matches no case, and the icons
        // keep whatever the reused row showed before.
        switch (rowItem.getStarRating()) {
            case 1:
                holder.iv_star_1.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_2.setImageResource(R.drawable.ic_star_unfill);
                holder.iv_star_3.setImageResource(R.drawable.ic_star_unfill);
                holder.iv_star_4.setImageResource(R.drawable.ic_star_unfill);
                holder.iv_star_5.setImageResource(R.drawable.ic_star_unfill);
                break;
            case 2:
                holder.iv_star_1.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_2.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_3.setImageResource(R.drawable.ic_star_unfill);
                holder.iv_star_4.setImageResource(R.drawable.ic_star_unfill);
                holder.iv_star_5.setImageResource(R.drawable.ic_star_unfill);
                break;
            case 3:
                holder.iv_star_1.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_2.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_3.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_4.setImageResource(R.drawable.ic_star_unfill);
                holder.iv_star_5.setImageResource(R.drawable.ic_star_unfill);
                break;
            case 4:
                holder.iv_star_1.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_2.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_3.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_4.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_5.setImageResource(R.drawable.ic_star_unfill);
                break;
            case 5:
                holder.iv_star_1.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_2.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_3.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_4.setImageResource(R.drawable.ic_star_fill);
                holder.iv_star_5.setImageResource(R.drawable.ic_star_fill);
                break;
        }

        return view;
    }
}
