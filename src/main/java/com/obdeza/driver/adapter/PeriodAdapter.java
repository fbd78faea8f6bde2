/*
 * Drives a RecyclerView of period rows. tipeNa, fixed at construction, selects mode 1, 2 or 3. The
 * mode decides which of three text views each row shows and which fragment's static getDataNa runs
 * on a tap. selectedPos is the only mutable state: onBindViewHolder colours the row at that
 * position green and all others red, and a click moves it and rebinds the old and new rows. A
 * model whose noHari is 0 is drawn as a catch-all "Semua" row.
 */
package com.obdeza.driver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdeza.driver.FragIsianLayout;
import com.obdeza.driver.FragIsianLayout2;
import com.obdeza.driver.FragIsianLayout3;
import com.obdeza.driver.R;
import com.obdeza.driver.model.OrderRiwayatPeriodeModel;

import java.util.List;

public class PeriodAdapter extends RecyclerView.Adapter<PeriodAdapter.PeriodViewHolder> {

    private List<OrderRiwayatPeriodeModel> dataList;
    /**
     * selectedPos starts at -1, which matches no row, so nothing is highlighted until the first
     * tap.
     */
    private int tipeNa = 0, selectedPos = -1;

    public PeriodAdapter(List<OrderRiwayatPeriodeModel> dataList, int tipeNa) {
        this.dataList = dataList;
        this.tipeNa = tipeNa;
    }

    @Override
    public PeriodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // The row is inflated with attachToRoot false so it gets the RecyclerView's layout params
        // without being added twice.
        View periodView = inflater.inflate(R.layout.list_periode, parent, false);

        return new PeriodViewHolder(periodView);
    }

    @Override
    public void onBindViewHolder(PeriodViewHolder holder, int position) {
        // The colour is set on every bind because holders are recycled between positions.
        holder.tv1.setBackgroundColor(Color.parseColor(selectedPos == position ?
                "#12F499" : "#F50707"));

        int _no_bulan = dataList.get(position).getNoBulan();
        String strBulan = "";

        // noBulan values 1 through 12 map to three-letter month labels, for example 8 becomes
        // "Ags". Any other value leaves the label empty.
        switch(_no_bulan){
            case 1:
                strBulan = "Jan";
                break;
            case 2:
                strBulan = "Feb";
                break;
            case 3:
                strBulan = "Mar";
                break;
            case 4:
                strBulan = "Apr";
                break;
            case 5:
                strBulan = "Mei";
                break;
            case 6:
                strBulan = "Jun";
                break;
            case 7:
                strBulan = "Jul";
                break;
            case 8:
                strBulan = "Ags";
                break;
            case 9:
                strBulan = "Sep";
                break;
            case 10:
                strBulan = "Okt";
                break;
            case 11:
                strBulan = "Nov";
                break;
            case 12:
                strBulan = "Des";
                break;
        }

        // Mode 2 hides the day name, and mode 3 hides both the date and the day name. tipeNa
        // changes only in the constructor, so every holder is hidden the same way and nothing
        // needs to be made visible again.
        if (tipeNa == 2) {
            holder.tv3.setVisibility(View.GONE);
        } else if (tipeNa == 3) {
            holder.tv2.setVisibility(View.GONE);
            holder.tv3.setVisibility(View.GONE);
        }

        int _no_hari = dataList.get(position).getNoHari();
        String strHari = "";

        // noHari 1 maps to "Min" through 7 to "Sab"; other values leave the label empty. A value
        // of 0 is handled further down.
        switch (_no_hari) {
            case 1:
                strHari = "Min";
                break;
            case 2:
                strHari = "Sen";
                break;
            case 3:
                strHari = "Sel";
                break;
            case 4:
                strHari = "Rab";
                break;
            case 5:
                strHari = "Kam";
                break;
            case 6:
                strHari = "Jum";
                break;
            case 7:
                strHari = "Sab";
                break;
        }

        holder.tv1.setText(strBulan);
        holder.tv2.setText(dataList.get(position).getTanggal() + " ");
        holder.tv3.setText(strHari);

        // In mode 2, the week number replaces the date in tv2.
        if (tipeNa == 2) {
            holder.tv2.setText(dataList.get(position).getNoPekan()+ " ");
        }

        // noHari 0 marks the catch-all row. It overwrites the labels set above with "Semua" and
        // "<<>>" placeholders, but only on the views still visible in the current mode.
        if (dataList.get(position).getNoHari() == 0) {
            if (tipeNa == 1) {
                holder.tv1.setText("Semua");
                holder.tv2.setText("<<>>");
                holder.tv3.setText("<<>>");
            } else if (tipeNa == 2) {
                holder.tv1.setText("Semua");
                holder.tv2.setText("<<>>");
            } else if (tipeNa == 3) {
                holder.tv1.setText("Semua");
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataList != null ? dataList.size() : 0;
    }

    public class PeriodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv1, tv2, tv3;

        @Override
        public void onClick(View view)
        {
            // The position is NO_POSITION while the item is being removed or awaiting an update,
            // so the click is ignored.
            if(getAdapterPosition() == RecyclerView.NO_POSITION) return;

            // Mode 1 passes getHariInt, mode 2 getPekanInt and mode 3 getBulanInt to the matching
            // fragment's static getDataNa. Mode 1 also resets that fragment's static total label.
            if (tipeNa == 1) {
                FragIsianLayout.getDataNa(dataList.get(getAdapterPosition()).getHariInt());
                FragIsianLayout.tvTextTotalPendapatan.setText("Total Pendapatan");
            } else if (tipeNa == 2) {
                FragIsianLayout2.getDataNa(dataList.get(getAdapterPosition()).getPekanInt());
            } else if (tipeNa == 3) {
                FragIsianLayout3.getDataNa(dataList.get(getAdapterPosition()).getBulanInt());
            }

            // Reference to the previous selected card
            notifyItemChanged(selectedPos);
            // The first notify redraws the previously selected row in red, and the one after this
            // assignment redraws the tapped row in green.
            selectedPos = getLayoutPosition();
            // Reference to current selected card
            notifyItemChanged(selectedPos);
        }

        public PeriodViewHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);

            // Setup the click listener
            itemView.setOnClickListener(this);
        }
    }
}
