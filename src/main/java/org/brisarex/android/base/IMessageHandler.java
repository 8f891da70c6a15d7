/*
 * Callback interfaces that report what happened to a request made under an action name. Each
 * callback also receives the request map the call was made with. Result listeners differ by the
 * shape of the result: a list, a map, a list of maps, a list of string-keyed string maps, a string
 * or a list of strings. Status listeners, such as those for submit, empty result, offline submit,
 * timeouts and errors, get the wsid instead of a result. Every callback may throw.
 */
package org.brisarex.android.base;

import java.util.List;
import java.util.Map;

import org.brisarex.android.http.HttpStatus;

public interface IMessageHandler extends HttpStatus {

	public interface OnEmptyResultListener {
		public void onEmptyResult(String action, String wsid, Map reqmap)
				throws Exception;
	}

	public interface OnGetDataListListener {
		public void onGetDataList(String action, List result, Map reqmap)
				throws Exception;
	}

	public interface OnGetMapListener {
		public void onGetMap(String action, Map result, Map reqmap)
				throws Exception;
	}

	public interface OnGetMapListListener {
		public void onGetMapList(String action,
				List result, Map reqmap) throws Exception;
	}

	public interface OnGetSimpleMapListListener {
		public void onGetSimpleMapList(String action,
				List<Map<String, String>> result, Map reqmap)
				throws Exception;
	}

	public interface OnGetStringListener {
		public void onGetString(String action, String result,
				Map reqmap) throws Exception;
	}

	public interface OnGetStringListListener {
		public void onGetStringList(String action, List<String> result,
				Map reqmap) throws Exception;
	}

	public interface OnLocalErrorListener {
		public void onLocalError(String action, String wsid, Map reqmap)
				throws Exception;
	}

	public interface OnOfflineSubmitListener {
		public void onOfflineSubmit(String action, String wsid, Map reqmap)
				throws Exception;
	}

	public interface OnOtherMessageListener {
		public void onOtherMessage(String action, String wsid, Map reqmap)
				throws Exception;
	}

	/**
	 * One listener carries both outcomes; the default in BaseActivity shows a message on each and
	 * finishes the activity only on success.
	 */
	public interface OnSubmitListener {
		public void onSuccess(String action, String wsid, Map reqmap)
				throws Exception;
		public void onFailure(String action, String wsid, Map reqmap)
				throws Exception;
	}

	/**
	 * Connect, session and socket timeouts each have their own listener, all taking the same
	 * arguments.
	 */
	public interface OnWsConnectTimeoutListener {
		public void onWsConnectTimeout(String action, String wsid, Map reqmap)
				throws Exception;
	}

	public interface OnWsSessionTimeoutListener {
		public void onWsSessionTimeout(String action, String wsid, Map reqmap)
				throws Exception;
	}

	public interface OnWsSocketTimeoutListener {
		public void onWsSocketTimeout(String action, String wsid, Map reqmap)
				throws Exception;
	}

	/**
	 * Groups two separate callbacks, onWsError and onWsFailure, so one implementation handles
	 * both.
	 */
	public interface OnWsErrorListener {

		public void onWsError(String action, String wsid, Map reqmap)
				throws Exception;

		public void onWsFailure(String action, String wsid, Map reqmap)
				throws Exception;
	}
}
