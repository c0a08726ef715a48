package com.bellevik.mbc.MarketDetails;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.util.List;

class BetslipAdapter extends ArrayAdapter<Betslip> {
    private final List<Betslip> items;

    BetslipAdapter(Context context, int textViewResourceId, List<Betslip> items) {
        super(context, textViewResourceId, items);

        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.betslips_page_item, parent, false);

        }

        Betslip item = items.get(position);

        TextView tvDateHeader = (TextView) convertView.findViewById(R.id.tvDateHeader);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        TextView tvLineCount = (TextView) convertView.findViewById(R.id.tvLineCount);
        TextView tvStakeAmount = (TextView) convertView.findViewById(R.id.tvStakeAmount);
        TextView tvMaxPayoutAmount = (TextView) convertView.findViewById(R.id.tvMaxPayoutAmount);
        ImageView ivFavorite = (ImageView) convertView.findViewById(R.id.ivFavorite);
        TextView tvMaxPayout = (TextView) convertView.findViewById(R.id.tvMaxPayout);
        TextView tvReturns = (TextView) convertView.findViewById(R.id.tvReturns);
        LinearLayout llPayout = (LinearLayout) convertView.findViewById(R.id.llPayout);
        TextView tvDatePlaced = (TextView) convertView.findViewById(R.id.tvDatePlaced);

        tvDateHeader.setVisibility(View.GONE);

        ivIcon.setImageResource(Integer.parseInt(item.getIcon()));
        tvTitle.setText(item.getInvoice().getMaltaId());
        tvLineCount.setText(String.valueOf(item.getSelections().length));
        tvStakeAmount.setText(FormatUtils.formatCurrency(item.getInvoice().getTotalStake()));
        tvDatePlaced.setText(FormatUtils.formatIsoForDevice(item.getInvoice().getEBetslipDate()));

        int betSlipStatusId = item.getAdditionalDetails().getBetSlipStatusId();
        if (betSlipStatusId == AppDatabaseHelper.BetslipStatus.PLACED.getCode()) {
            llPayout.setVisibility(View.VISIBLE);
            tvReturns.setVisibility(View.GONE);
            tvMaxPayout.setVisibility(View.VISIBLE);
            tvMaxPayoutAmount.setText(FormatUtils.formatCurrency(item.getInvoice().getTotalPayout()));
        } else if ((betSlipStatusId == AppDatabaseHelper.BetslipStatus.WON.getCode()) ||
                (betSlipStatusId == AppDatabaseHelper.BetslipStatus.REFUNDED.getCode()) ||
                (betSlipStatusId == AppDatabaseHelper.BetslipStatus.TO_BE_REFUNDED.getCode()) ||
                (betSlipStatusId == AppDatabaseHelper.BetslipStatus.PAID.getCode())) {

            if (item.getAdditionalDetails().getReturnAmount() > 0) {
                llPayout.setVisibility(View.VISIBLE);
                tvReturns.setVisibility(View.VISIBLE);
                tvMaxPayout.setVisibility(View.GONE);
                tvMaxPayoutAmount.setText(FormatUtils.formatCurrency(item.getAdditionalDetails().getReturnAmount()));
            } else {
                llPayout.setVisibility(View.INVISIBLE);
            }
        } else {
            llPayout.setVisibility(View.INVISIBLE);
        }

        ivFavorite.setVisibility(item.isFavorite() ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
