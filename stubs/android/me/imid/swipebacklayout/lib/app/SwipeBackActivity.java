// Stand-in for the SwipeBackLayout library's SwipeBackActivity. This project's copy extends its own
// com.dravidor.BaseFragmentActivity, whose members BaseActivity uses.
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;

import com.dravidor.BaseFragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends BaseFragmentActivity {

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// the subclass has set its content view by now
		mSwipeBackLayout.attachToActivity(this);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}
}
