package com.dravidor;

import com.telmetor.bnf.BaseApplication;

/** The application for tests while AubeApplication can't be built: a BaseApplication, as CommonDataLoader needs. */
public class TestApplication extends BaseApplication {

	@Override
	public int getDefaultRes() {
		return R.drawable.bk_default;
	}
}
