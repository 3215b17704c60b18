// Stand-in for the Easemob chat SDK: callback of the local, in-process chat service.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
