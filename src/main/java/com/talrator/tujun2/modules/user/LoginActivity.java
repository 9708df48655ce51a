/*
 * Entry screen for signing in, with three outcomes in onCreate. A saved auto-login flag jumps
 * straight to MainActivity. A first run on a "zh" device goes to GuideActivity. Otherwise the
 * login form is built, prefilled with stored credentials. A valid Login tap copies the account and
 * password into fields and posts MSG_LOGIN_LOGIN to mLoginHandler, which shows progress and calls
 * login. login encrypts both strings with Des and, on server code 0 with data, makes the returned
 * user global, saves the credentials and turns on auto-login. Ten quick logo taps followed by a
 * Forget password tap switch the API host to a test server.
 */
package com.talrator.tujun2.modules.user;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.talrator.tujun2.Des;
import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.SharedPref;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.activity.GuideActivity;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.HttpUtils;
import com.fennovel.houshijing2.utils.Constant;
import com.fennovel.tracksolid.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.util.Set;

/**
 * 登录类
 *
 */
public class    LoginActivity extends BaseActivity implements TagAliasCallback {

	private EditText mCount;
	private EditText mPswd;
	private Button btnButton;
	private String account;
	private String pass;
	private long firstClickTime = 0;
	/**
	 * Length of the current quick-tap chain on the logo: 10 arms the test-server switch, and 11
	 * means the switch has been used.
	 */
	private int mTimes = 1; //默认测试模式请求次数
	private static final int MSG_LOGIN_LOGIN = 1;
	private static final int MSG_LOGIN_GETCARLIST = 2;
	/**
	 * Static so other code can read the auto-login state; isAutoLogin refreshes it from
	 * SharedPref.
	 */
	public static boolean isAutoLogin = false;
	private TextView mForgetPwd;

	/**
	 * Reads account and pass from the fields when the message is handled, not from the message
	 * itself.
	 */
	private Handler mLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOGIN_LOGIN:
				showProgressDialog(getResources().getString(R.string.logining));
				//调用登录接口
				login(account, pass);
				break;
			case MSG_LOGIN_GETCARLIST:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		// A saved auto-login flag skips the form entirely: the main screen opens and this activity
		// finishes.
		if (SharedPref.instance.isAutologin()) {
			//如果登录过
			toMainActivity();
		} else {
			// The Umeng update check runs only when isAutoLogin has not queued a login.
			if (!isAutoLogin()) {
				UmengUpdateAgent.setUpdateCheckConfig(false);
				UpdateConfig.setDebug(false);
				UmengUpdateAgent.update(this);
				UmengUpdateAgent.setUpdateOnlyWifi(false);
			}
			// The guide is shown only while SharedPref reports it not yet executed and the device
			// language is "zh". This activity finishes, so Back does not return to it.
			if(!SharedPref.instance.isExecute() && AppUtil.getLanguage().equalsIgnoreCase("zh")){
				Intent intent = new Intent();
				intent.setClass(this, GuideActivity.class);
				startActivity(intent);
				finish();
			}else {
				mCount = (EditText) findViewById( R.id.edit_count);
				mPswd = (EditText) findViewById( R.id.edit_password);
				mCount.setTypeface(Typeface.SANS_SERIF);
				mPswd.setTypeface(Typeface.SANS_SERIF);

				mCount.setText(SharedPref.instance.getUserAccount());
				// Places the cursor after the prefilled account text.
				Selection.setSelection(mCount.getText(), mCount.getText().length());
				mPswd.setText(SharedPref.instance.getUserPwd());
				btnButton = (Button) findViewById( R.id.btn_login);
				btnButton.setText(R.string.login);
				btnButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The empty checks compare with "" exactly, so an account or password made
						// only of spaces passes and is sent.
						if (mCount.getText().toString().equals("")) {
							toast(R.string.account_null);
						} else if (mPswd.getText().toString().equals("")) {
							toast(R.string.pswd_null);
						} else {
							// These fields must be set before the message is posted, because the
							// handler reads them when the message is processed.
							account = mCount.getText().toString();
							pass = mPswd.getText().toString();
							Message msg = new Message();
							msg.what = MSG_LOGIN_LOGIN;
							mLoginHandler.sendMessage(msg);
						}
					}
				});
				toTestState();
				//注册
				TextView register = (TextView) findViewById(R.id.tv_register);
				register.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(RegisterCountActivity.class);
					}
				});
				//忘记密码
				mForgetPwd = (TextView) findViewById(R.id.forget_password_tv);

				mForgetPwd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a count of exactly 10 switches the host. Raising it to 11 makes
						// later taps open the account-entry screen again, until a new chain of
						// logo taps resets the count.
						if(mTimes == 10) {
							HttpUtils.API_HOST = "http://test-server.example/tracker-web/api";
							mTimes++;
							toast("已进入测试环境");
						} else {
							//跳转到输入账号界面
							Intent vIntent = new Intent(LoginActivity.this, EnterAccountActivity.class);
							vIntent.putExtra("top_title", getResources().getString(R.string.forget_password));
							startActivity(vIntent);
						}
					}
				});
			}
		}

	}

	private void clearJPush() {
		// Clears the push tags and stops JPush delivery for the app.
		JPushInterface.setTags(TujunApp.instance, null, this);
		JPushInterface.stopPush(TujunApp.instance);

	}

	@Override
	public void gotResult(int arg0, String arg1, Set<String> arg2) {
	}

	/**连续点击Logo，计数用于进入测试环境*/
	private void toTestState() {
		findViewById(R.id.imgv_logo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap only records its time. Each later tap grows the chain if it comes
				// more than 100 ms and less than 2000 ms after the previous one, and otherwise
				// resets the count to 1. So the tenth tap of an unbroken chain sets mTimes to 10.
				if(firstClickTime > 0) { //第二次点击
					long secondClickTime = SystemClock.uptimeMillis();
					long dtime = secondClickTime - firstClickTime;
					//判断是否在两次间隔范围
					if(dtime > 100 && dtime < 2000) {
						//在判定区间，计数+1
						mTimes ++;
					} else {
						//超出判断区间，计数重置
						mTimes = 1;
					}
				}
				firstClickTime = SystemClock.uptimeMillis();
			}
		});
	}

	/**
	 * 判断是否自动登录
	 *
	 * @return 账号和密码都不为空则真，反之
	 */
	private boolean isAutoLogin() {
		// When the stored flag is set, this loads the saved credentials into the fields. It posts
		// a login message and returns true only if both are non-empty.
		isAutoLogin = SharedPref.instance.isAutologin();
		if (isAutoLogin) {
			account = SharedPref.instance.getUserAccount();
			pass = SharedPref.instance.getUserPwd();
			if (account == null || account.equals("") || pass == null || pass.equals("")) {
				return false;
			} else {
				Message msg = new Message();
				msg.what = MSG_LOGIN_LOGIN;
				mLoginHandler.sendMessage(msg);
				return true;
			}
		}
		return false;
	}


	/**
	 * 登录操作
	 *
	 */
	private void login(final String account, final String pass) {
		try {
			//对字符串进行加密
			Des vDes = new Des(Constant.DES_KEY);
			// The account and the password are both sent encrypted with Des, keyed by
			// Constant.DES_KEY.
			String accountDes = vDes.encrypt(account);
			String passDes = vDes.encrypt(pass);

			Request.login(LoginActivity.this, accountDes, passDes,new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.LoginRspData>>() {

				@Override
				public void onSuccess(ATParams.BaseBean<ATParams.LoginRspData> bean) {
					closeProgressDialog();
					// A code 0 response without data also takes the else branch and shows the
					// server's msg.
					if (bean.code == 0 && bean.data != null) {
						GlobalParams.instance.user = bean.data;
						SharedPref.instance.setAutologin(true);
						SharedPref.instance.setUserName(bean.data.name);
						// The unencrypted account and password are saved here; the form prefill
						// and auto-login read them back from SharedPref.
						SharedPref.instance.setUserLogin(GlobalParams.instance.user.id, account, pass);
						toast(R.string.login_successful);
						toMainActivity();
					} else {
						toast(bean.msg);
					}
				}

				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable) {
					closeProgressDialog();
				}
			});
		} catch (Exception pE) {
			// Any exception from encryption or from setting up the request is only printed.
			pE.printStackTrace();
		}

	}

	private void toMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// Finishes so that Back from the main screen does not return to the login screen.
		finish();
	}


}
