/*
 * Lists car brand entries for the fid and type given in the starting intent and drills down one
 * level per tap. With type "2", a tap opens this same screen again with type "3" for the tapped
 * entry. Any other type opens the verification screen, passing the joined id path. A result of 100
 * comes back up the chain: a type "2" screen puts the tapped entry's name and id in front of the
 * child's, and other types return only the tapped entry. The tapped entry is kept as JSON across
 * recreation so that this step still has it.
 */
package com.talrator.tujun2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrator.tujun2.action.ATParams.BaseBean;
import com.talrator.tujun2.action.ATParams.CarBrand;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.base.BaseListAdapter.IBaseListAdapter;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.view.PullDownListView;
import com.google.gson.Gson;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.car_series_activity)
public class CarSeriesActivity extends BaseActivity
        implements IBaseListAdapter<CarBrand>, PullDownListView.OnRefreshListener, View.OnClickListener {

    @ViewInject(R.id.list)
    PullDownListView            mListView;

    BaseListAdapter<CarBrand>   mAdapter;

    String                      type;
    String                      fid;

    CarBrand                    mCb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Both extras are read before the first request; type must be set here because taps and
        // results compare it with "2".
        type = getIntent().getStringExtra("type");
        fid = getIntent().getStringExtra("fid");
        if (savedInstanceState != null) {
            // Restores the tapped entry; with no saved state it stays null until a tap.
            mCb = new Gson().fromJson(savedInstanceState.getString("cb"), CarBrand.class);
        }
        getData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tapped item, for a child's result that arrives after the screen is made again
        outState.putString("cb", new Gson().toJson(mCb));
    }

    private void initView() {
        titleBarModle.setLeftText(R.string.back);
        mAdapter = new BaseListAdapter<CarBrand>(activity, this, 100000, R.layout.car_series_item, R.layout.list_loading);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long identify) {
                mCb = (CarBrand) parent.getItemAtPosition(position);
                // Example: fid "5" and tapped id "12" give the child fid "12", id "5,12" and type
                // "3".
                if (type.equals("2")) {
                    Bundle vB = getIntent().getExtras();
                    vB.putString("chexiName", mCb.name);
                    vB.putString("fid", mCb.id);
                    vB.putString("id", fid + "," + mCb.id);
                    vB.putString("type", "3");
                    startActivity(CarSeriesActivity.class, vB, 100);

                } else {
                    Bundle vB = getIntent().getExtras();
                    vB.putString("modelName", mCb.name);
                    // Appends the tapped id to the incoming id path, e.g. "5,12" becomes
                    // "5,12,40".
                    vB.putString("id", getIntent().getStringExtra("id") + "," + mCb.id);
                    startActivity(BrandVerifyActivity.class, vB, 100);
                }

            }
        });
        mListView.setonRefreshListener(this);
    }

    public void getData() {
        // The list stays visible during a pull-to-refresh and is hidden for a first load until the
        // response arrives.
        if (!mListView.isLoading()) {
            mListView.setVisibility(View.GONE);
        }

        Request.getCarBrand(this, fid, type,
                new ObjectHttpResponseHandler<BaseBean<List<CarBrand>>>() {

            @Override
            public void onSuccess(BaseBean<List<CarBrand>> bean) {
                mListView.setVisibility(View.VISIBLE);
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
                if (bean.code != 0) {
                    toast(bean.msg);
                } else {
                    // An empty or missing list leaves the adapter's previous rows unchanged.
                    if (bean != null && bean.data != null && bean.data.size() > 0) {
                        try {
                            mAdapter.setInitData(bean.data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                mListView.setVisibility(View.VISIBLE);
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens are started with request code 100, and only a result of 100 is passed
        // on.
        if (requestCode == 100 && resultCode == 100) {
            if (type.equals("2")) {
                // Example: tapped "A" (id "3") and child result name "B", id "7" give name "A B"
                // and id "3,7", returned to this screen's caller.
                data.putExtra("name", mCb.name + " " + data.getStringExtra("name"));
                data.putExtra("id", mCb.id + "," + data.getStringExtra("id"));
                setResult(100, data);
                doFinish();

            } else {
                Intent dataModel = new Intent();
                dataModel.putExtra("name", mCb.name);
                dataModel.putExtra("id", mCb.id);
                setResult(100, dataModel);
                doFinish();
            }
        }
    }

    @Override
    @OnClick({
            R.id.tv_left
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                doFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void nextPage(int currentPage, int totalPageCount) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, CarBrand t) {
        ViewHolder vViewHolder = (ViewHolder) convertView.getTag();
        if (vViewHolder == null) {
            vViewHolder = new ViewHolder();
            vViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(vViewHolder);
        }
        // A non-focusable text view lets the ListView row, not the text, receive the tap.
        vViewHolder.name.setFocusable(false);
        vViewHolder.name.setText(t.name);
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }

    @Override
    public void onRefresh() {
        getData();
    }

}
