/*
 * Binds order item beans into fixed-width cells of a RecyclerView, built on CommonAdapter and its
 * IconViewHolder. onCreateViewHolder wires click handlers on each cell and on its decrease and
 * increase views once per holder, and each handler forwards the holder's current adapter position
 * to an optional OnItemClickListener. onBindViewHolder sizes each cell from the screen width, then
 * fills in the time, price, struck-through old price, content, batch amount and superscript from
 * the bean. editMode is read only during binding, so a change shows only on cells that are bound
 * again.
 */
package com.elnovan.wxdk.settings;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.config.AdConfigChecker;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.settings.banner.CommonAdapter;
import com.elnovan.wxdk.ad.banner.IconViewHolder;
import com.elnovan.wxdk.pay.alipay.PU;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class OrderRecyclerAdapter extends CommonAdapter<OrderItemBean> {
    /**
     * Keeps at most two decimals and drops trailing zeros: 12.5 gives "12.5", 9.0 gives "9", and
     * 3.456 gives "3.46".
     */
    private final NumberFormat priceFormat = new DecimalFormat("#.##");
    /**
     * May be null; every click handler checks it before forwarding.
     */
    private OnItemClickListener listener;
    private boolean editMode;
    private int mode;

    /**
     * Every position passed to these callbacks is the adapter position read at the moment of the
     * click.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onDecreaseClick(View view, int position);

        void onIncreaseClick(View view, int position);
    }

    public OrderRecyclerAdapter(Context context, int layoutId, List<OrderItemBean> mData) {
        super(context, layoutId, mData);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final IconViewHolder iconViewHolder = super.onCreateViewHolder(parent, viewType);

        // Listeners are attached once per holder and look up the position only when clicked,
        // because a recycled holder may be showing a different item by then.
        iconViewHolder.itemView.setOnClickListener(v -> onItemClick(iconViewHolder, v));
        iconViewHolder.getView(R.id.decrease).setOnClickListener(v -> onDecreaseClick(iconViewHolder, v));
        iconViewHolder.getView(R.id.increase).setOnClickListener(v -> onIncreaseClick(iconViewHolder, v));

        return iconViewHolder;
    }

    private void onItemClick(IconViewHolder viewHolder, View view) {
        int position = viewHolder.getAdapterPosition();
        // getAdapterPosition returns NO_POSITION while the item is removed or a layout is pending,
        // and the click is then dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (listener != null) {
            listener.onItemClick(viewHolder.itemView, position);
        }
    }

    private void onDecreaseClick(IconViewHolder viewHolder, View view) {
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        if (listener != null) {
            listener.onDecreaseClick(viewHolder.itemView, viewHolder.getAdapterPosition());
        }
    }

    private void onIncreaseClick(IconViewHolder viewHolder, View view) {
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        if (listener != null) {
            listener.onIncreaseClick(viewHolder.itemView, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(IconViewHolder viewHolder, int position) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        // Fits 3.5 cells across the screen: a 1080 px wide screen gives 1080 / 3.5 = 308.57,
        // truncated to 308 px.
        params.width = (int) (DensityUtil.getScreenWidth(mContext) / 3.5);
        // The existing params object is changed in place; setLayoutParams is not called.
        params.rightMargin = DensityUtil.dp2px(mContext, 6.0F);

        OrderItemBean bean = mDatas.get(position);
        Log.d("OrderAdapter", "convert: " + viewHolder.getAdapterPosition() + ", " + getDatas().size());

        ViewGroup layoutRoot = (ViewGroup) viewHolder.getView(R.id.ll_order_root);
        TextView textTime = (TextView) viewHolder.getView(R.id.tv_order_time);
        TextView textSymbol = (TextView) viewHolder.getView(R.id.tv_symbol);
        TextView textPrice = (TextView) viewHolder.getView(R.id.tv_order_price);
        TextView textPriceOld = (TextView) viewHolder.getView(R.id.tv_order_old_price);
        TextView textContent = (TextView) viewHolder.getView(R.id.tv_order_content);
        TextView textSuperscript = (TextView) viewHolder.getView(R.id.order_item_superscript);
        LinearLayout layoutAutoOrderBatch = (LinearLayout) viewHolder.getView(R.id.auto_order_batch_layout);
        TextView textBatchAmount = (TextView) viewHolder.getView(R.id.order_amount);

        textBatchAmount.setText(String.valueOf(bean.getAmount()));
        // An auto-order batch item shows the amount row. Otherwise edit mode uses INVISIBLE, which
        // keeps the row's space, and normal mode uses GONE, which removes it.
        layoutAutoOrderBatch.setVisibility(bean.isAutoOrderBatch() ? View.VISIBLE : editMode ? View.INVISIBLE : View.GONE);

        layoutRoot.setBackgroundResource(R.drawable.dy1);
        // The root's selected state follows the bean on every bind, so a recycled cell does not
        // keep the previous item's state.
        layoutRoot.setSelected(bean.isSelected());

        boolean purchased = PU.hasSuperscript(bean);
        textSuperscript.setVisibility(purchased ? View.VISIBLE : View.GONE);

        textTime.setText(bean.getTime());

        // Type "107" takes its price from PU instead of the bean
        float price = Float.parseFloat(TextUtils.equals(bean.getType(), "107") ? PU.getPrice(mContext, bean) : bean.getPrice());
        textPrice.setText(priceFormat.format(price));

        // The old price is always shown, with strike-through.
        textPriceOld.setVisibility(View.VISIBLE);
        TextPaint paint = textPriceOld.getPaint();
        // setFlags replaces the paint's whole flag set rather than adding strike-through to the
        // flags it already has.
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        textPriceOld.setText(bean.getOldPrice());

        textContent.setText(bean.getContent());

        // Only the compact layout touches content visibility and price size. In other layouts
        // those stay as the layout or an earlier bind of this recycled view left them. In compact
        // mode, content is hidden only for type "103" when its text is empty, and the price gets
        // size 26 (setTextSize(float) uses sp).
        if (AdConfigChecker.isCompactLayout()) {
            if (TextUtils.isEmpty(textContent.getText()) && TextUtils.equals(bean.getType(), "103")) {
                textContent.setVisibility(View.GONE);
            } else {
                textContent.setVisibility(View.VISIBLE);
            }
            textPrice.setTextSize(26);
        }
    }

}
