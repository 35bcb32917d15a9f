/*
 * Shows product categories as the groups of an expandable list. Each group has one child row, a
 * grid filled with one text cell per product, and the products are found in childrenMap under the
 * group's id. A cell is drawn as checked when the text of its product name before "--" equals the
 * trimmed text of selectedText. Cell widths snap to one, two or three column widths taken from the
 * screen size. Tapping a cell hides the overlay view if it is showing and then passes the product
 * to the fragment's selectProduct.
 */
package com.meltalia.news.huagong.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.fragments.list.ProductNewsFragment;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.model.ProductCategory2;
import com.meltalia.news.huagong.util.DensityUtils;
import com.meltalia.news.huagong.util.ScreenUtils;
import com.meltalia.news.huagong.view.MyGridLayout;

import java.util.List;
import java.util.Map;

public class FoundOrderExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * The list order sets the group positions, and each group's getId() is the key used to look up
     * its products in childrenMap.
     */
    private List<ProductCategory2> groups;
    /**
     * Every group id is expected to have an entry here, because each lookup calls methods on the
     * result of get directly.
     */
    private Map<String, List<Product2>> childrenMap;
    private LayoutInflater inflater; //  从指定的上下文中装入视图
    private Activity activity;
    private ProductNewsFragment fragment;
    /**
     * Only read here: its current text decides which grid cell gets the checked background.
     */
    private TextView selectedText;
    /**
     * May be null, so it is checked before it is hidden on a cell click.
     */
    private View overlayView;

    /**
     * Both indices start at -1, and nothing in this class changes them.
     */
    public int selectedGroup = -1;
    public int selectedChild = -1;

    /**
     * The inflater and the activity both come from fragment.getActivity(), so the adapter has to
     * be built while the fragment has an activity.
     */
    public FoundOrderExpandableAdapter(ProductNewsFragment fragment, List<ProductCategory2> groups,
                                       Map<String, List<Product2>> childrenMap,
                                       TextView selectedText,
                                       View overlayView) {
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.groups = groups;
        this.childrenMap = childrenMap;
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.selectedText = selectedText;
        this.overlayView = overlayView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    /**
     * childPosition here indexes the category's product list directly, unlike getChildrenCount,
     * which reports a single grid row per group.
     */
    public Product2 getChildItem(int groupPosition, int childPosition) {
        return childrenMap.get(groups.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child id is 0, which matches hasStableIds returning false.
        return 0;
    }

    /**
     * The grid is cleared and refilled on every call, so a recycled row never keeps cells that
     * belong to another group.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = inflater.inflate(R.layout.found_order_item4, null);
            holder.gridLayout = (MyGridLayout) convertView.findViewById(R.id.newsGrid);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        holder.gridLayout.removeAllViews();
        // Takes the second value returned by ScreenUtils.getScreenSize, subtracts 60dp and splits
        // the rest into thirds. For example, a value of 1080 at density 3 (60dp = 180px) gives
        // (1080 - 180) / 3 = 300.
        int minGridWidth = (ScreenUtils.getScreenSize(activity)[1] - DensityUtils.dip2px(activity, 60)) / 3;
        if (groups.size() > 0) {
            for (int i = 0; i < childrenMap.get(groups.get(groupPosition).getId()).size(); i++) {
                TextView item = new TextView(activity);
                item.setTextSize(16);
                item.setTextColor(Color.parseColor("#666666"));
                item.setSingleLine(true);
                item.setClickable(false);
                item.setEllipsize(TextUtils.TruncateAt.END);
                item.setLayoutParams(new MyGridLayout.GridLayoutParams(DensityUtils.dip2px(activity, 15), DensityUtils.dip2px(activity, 15)));
                item.setGravity(Gravity.CENTER);
                // Only the part of the product name before the first "--" is compared. The full
                // name, suffix included, is still what the cell shows and stores as its tag.
                if (selectedText.getText().toString().trim().equals(
                        childrenMap.get(groups.get(groupPosition).getId()).get(i).getName().split("--")[0])) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        item.setBackground(activity.getResources().getDrawable(R.drawable.ic_bg_order_check_view));
                    } else {
                        item.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_bg_order_check_view));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        item.setBackground(activity.getResources().getDrawable(R.drawable.ic_bg_order_uncheck_view));
                    } else {
                        item.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_bg_order_uncheck_view));
                    }
                }
                item.setText(childrenMap.get(groups.get(groupPosition).getId()).get(i).getName());
                item.setTag(childrenMap.get(groups.get(groupPosition).getId()).get(i).getName());

                // Measuring with UNSPECIFIED specs gives the text's natural single-line width
                // before any width is forced on the cell.
                item.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
                int itemWidth = (int) item.getMeasuredWidth();

                // With minGridWidth 300 and 15dp = 45px, a natural width of 200 becomes 300, 300
                // or 450 becomes 645 (2*300+45), and 700 becomes 990 (3*300+2*45). A width exactly
                // equal to minGridWidth goes to two columns because the first test is strict.
                if (itemWidth < minGridWidth) {
                    item.setWidth(minGridWidth);
                } else if (minGridWidth <= itemWidth && itemWidth <= minGridWidth * 2) {
                    item.setWidth(minGridWidth * 2 + DensityUtils.dip2px(activity, 15));
                } else {
                    item.setWidth(minGridWidth * 3 + DensityUtils.dip2px(activity, 15) * 2);
                }

                // Captured per cell so that each listener selects its own product and not the last
                // one in the loop.
                final Product2 product = childrenMap.get(groups.get(groupPosition).getId()).get(i);

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                            overlayView.setVisibility(View.GONE);
                        }
                        fragment.selectProduct(product, false);
                    }
                });
                holder.gridLayout.addView(item);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group reports exactly one child, the grid row, whatever its product count is.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * The arrow icon is set on every bind from isExpanded, because recycled headers may still show
     * another group's state.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.site_list_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.site_title);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.priceArrowI);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        if (groups.size() > 0) {
            holder.titleText.setText(groups.get(groupPosition).getName());
        }
        if (isExpanded) {
            holder.arrowIcon.setImageResource(R.drawable.ic_xiajiantou);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.ic_youjiantou);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public final class GridViewHolder {
        public MyGridLayout gridLayout;
    }

    public final class GroupViewHolder {
        public TextView titleText;
        public ImageView arrowIcon;
    }
}
