/*
 * Shows a list of add-on sub items, each as a name and a price. Rows whose sub item id is 0 still
 * count as items but are hidden. RestaurantCartAdapter2 creates these adapters, first with a
 * placeholder list and then with each response's list.
 */
package com.obdeza.driver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdeza.driver.R;
import com.obdeza.driver.model.SubItemCartModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SubItemAdapter extends RecyclerView.Adapter<SubItemAdapter.SubItemViewHolder> {
    private List<SubItemCartModel> subItemList;

    /**
     * The list is kept by reference, so later changes to it only show after a notify call or a new
     * adapter.
     */
    SubItemAdapter(List<SubItemCartModel> subItemList) {
        this.subItemList = subItemList;
    }

    @NonNull
    @Override
    public SubItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_subitem_cart, parent, false);
        return new SubItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SubItemViewHolder holder, int position) {
        // Uses default-locale grouping: a price of 5000 shows as "RP 5,000" in an English locale.
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        SubItemCartModel sub_item = subItemList.get(position);
        DecimalFormat mFormat = new DecimalFormat("#,###,###");


        // Rows whose sub item id is 0 are hidden; the others are shown, also in a recycled row.
        if(sub_item.getId_sub()+"" == null || sub_item.getId_sub() == 0 ){
            holder.llAll.setVisibility(View.GONE);
        }else {
            holder.llAll.setVisibility(View.VISIBLE);
        }


        holder.tvSubItemTitle.setText(sub_item.getNamaSubItem());
        holder.tvSubItemPrice.setText("RP " + format.format(sub_item.getPriceSubItem()));
    }

    @Override
    public int getItemCount() {
        // Hidden rows are included, so the count can be larger than the number of visible rows.
        return subItemList.size();
    }

    class SubItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubItemTitle, tvSubItemPrice;
        LinearLayout llAll;

        SubItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSubItemTitle = itemView.findViewById(R.id.tv_nama_sub);
            tvSubItemPrice = itemView.findViewById(R.id.tv_sub_harga);
            llAll = itemView.findViewById(R.id.llAll);


        }
    }

}
