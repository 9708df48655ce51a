package com.talrator.tujun2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talrator.tujun2.action.ATParams.CarBrand;

/**
 * First level of the car model picker: the brands (level "1" under parent "0"), listed like the
 * series and models. A tap opens the brand's series (CarSeriesActivity, type "2"); the chosen
 * "brand series model" comes back as result 100.
 */
public class BrandActivity extends CarSeriesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", "1").putExtra("fid", "0");
        super.onCreate(savedInstanceState);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long identify) {
                mCb = (CarBrand) parent.getItemAtPosition(position);
                // Keeps "imei" and "top_title"; BrandVerifyActivity shows brandName and icon at the end.
                Bundle vB = getIntent().getExtras();
                vB.putString("type", "2");
                vB.putString("fid", mCb.id);
                vB.putString("brandName", mCb.name);
                vB.putString("icon", mCb.ico);
                startActivity(CarSeriesActivity.class, vB, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The series screen answers "series model" and "seriesId,modelId"; the brand goes in front.
        if (requestCode == 100 && resultCode == 100) {
            data.putExtra("name", mCb.name + " " + data.getStringExtra("name"));
            data.putExtra("id", mCb.id + "," + data.getStringExtra("id"));
            setResult(100, data);
            doFinish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
