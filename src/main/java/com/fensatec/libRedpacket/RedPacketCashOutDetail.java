/*
 * Shows the cash-out history held in RedPacketManager.cashOutDetailList as a pull-to-refresh list.
 * makeData copies each record into arrayList with a fixed description, and the inner adapter reads
 * arrayList by position to fill each row's amount, description and time. A refresh empties
 * arrayList, rebuilds it from the manager's list as it stands at that moment, and tells the
 * adapter to redraw. Nothing here requests new records.
 */
package com.fensatec.libRedpacket;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class RedPacketCashOutDetail extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    /**
     * Rows backing the adapter. Each map carries "time", "amount" and "desc", and getItemCount
     * reports this list's size.
     */
    private ArrayList<HashMap<String,String>> arrayList = new ArrayList<HashMap<String, String>>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyListAdapter myListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this,"layout","red_packet_cash_out_detail"));
        // An empty history only shows a notice. The list is still built, so a later refresh can
        // fill it.
        if (RedPacketManager.cashOutDetailList.toArray().length == 0) {
            ToastUtil.toast("暂无提现记录");
        }
        makeData();

        mRecyclerView = findViewById(ResourceUtil.getResourcesIdByName(this,"id","redPacketCashOutDetailRecycleView"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        myListAdapter = new MyListAdapter();
        mRecyclerView.setAdapter(myListAdapter);

        //刷新事件
        swipeRefreshLayout = findViewById(ResourceUtil.getResourcesIdByName(this,"id","redPacketCashOutDetailRefreshLayout"));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // makeData appends rows, so without this clear each refresh would add every record a
            // second time.
            arrayList.clear();
            makeData();
            // The adapter must be told after arrayList changes, because it reads that list
            // directly for its count and rows.
            myListAdapter.notifyDataSetChanged();
            // Stops the refresh spinner once the rebuild is done, because the rebuild runs
            // synchronously.
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    private void makeData() {
        for (int i = 0; i < RedPacketManager.cashOutDetailList.toArray().length; i++) {
            // Time and amount are put back as they were read. Every row is given the fixed label
            // "领取奖励" under "desc", which the adapter then shows as the description.
            HashMap<String, String> hashMap = RedPacketManager.cashOutDetailList.get(i);
            String time = hashMap.get("time");
            String amount = hashMap.get("amount");
            hashMap.put("time", time);
            hashMap.put("amount", amount);
            hashMap.put("desc", "领取奖励");
            arrayList.add(hashMap);
            Log.d("detailMakeData", time);
        }
    }


    public void onBackBtnClick(View v) {
        int id = v.getId();
        // Finishes only for the top back button. A tap from any other view is just logged.
        if (id == ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutDetailBtnBackTop")) {
            finish();
        } else {
            Log.d("RedPacketCashOutDetail", "v.getId() error");
        }
    }

    private class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView date;
            private TextView describe;
            private TextView number;
            private View mView;
            /**
             * Finds the three text views once per inflated row, so binding only sets their text.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                number = itemView.findViewById(ResourceUtil.getResourcesIdByName(RedPacketCashOutDetail.this,"id","redPacketCashOutDetailItemNumber"));
                describe = itemView.findViewById(ResourceUtil.getResourcesIdByName(RedPacketCashOutDetail.this,"id","redPacketCashOutDetailItemDescribe"));
                date = itemView.findViewById(ResourceUtil.getResourcesIdByName(RedPacketCashOutDetail.this,"id","redPacketCashOutDetailItemDate"));
                this.mView = itemView;
            }
        }

        @NonNull
        @Override
        public MyListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing the parent with false lets the row take its size from the RecyclerView,
            // which attaches the row itself later.
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil.getResourcesIdByName(RedPacketCashOutDetail.this,"layout","red_packet_cash_out_detail_item"), parent, false);
            return new MyListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyListAdapter.ViewHolder holder, int position) {
            String num = arrayList.get(position).get("amount");
            // amount is in fen and must parse as an int (250 shows as "+2.5"); a null or
            // non-numeric value throws.
            holder.number.setText("+" + BigDecimal.valueOf(Integer.parseInt(num), 2).stripTrailingZeros().toPlainString());
            holder.describe.setText(arrayList.get(position).get("desc"));
            holder.date.setText(arrayList.get(position).get("time"));
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }
}
