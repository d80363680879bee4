package com.welvabex.brainchampion.xml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.SessionManager;
import com.welvabex.brainchampion.activity.MainActivity;
import com.welvabex.brainchampion.data.RoundMessageDAO;
import com.welvabex.brainchampion.model.RoundResult;
import com.welvabex.brainchampion.model.UserProfile;
import com.welvabex.brainchampion.model.UserRound;

import org.simpleframework.xml.core.Persister;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Talks to the game's server at App.URL_SERVER. Each request is an HTTP POST of its parameters,
 * with an object written as XML in the body where it sends one, made off the main thread on the
 * thread pool (StepActivity's timer holds AsyncTask's serial executor). The XML reply is read with
 * Simple XML and handled on the main thread, then handed to the listener. A failed request or a
 * refusal shows its reason in a toast and changes nothing.
 */
public class XMLHandler {

	public interface OnXMLHandlerChangeListener {
		void onChange(Object object);
	}

	private Context context;
	private boolean showProgress;
	private SessionManager session;
	private OnXMLHandlerChangeListener listener;

	public XMLHandler(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
		this.session = new SessionManager(context);
	}

	public void setOnXMLHandlerChangeListener(OnXMLHandlerChangeListener listener) {
		this.listener = listener;
	}

	public void login(String email, String password) {
		signIn("login", null, email, password);
	}

	/** The password is null and the profile given for a social account, which is reopened if it exists. */
	public void createAccount(String email, String password, UserProfile profile) {
		signIn("account/create", profile, email, password);
	}

	/** Sends the account request; the account in the reply is opened. */
	private void signIn(String path, UserProfile profile, String email, String password) {
		new Request(path, AccountResponse.class, profile, "email", email, "password", password) {
			@Override
			void onReply(Object reply) {
				openAccount((AccountResponse) reply);
			}
		}.send();
	}

	public void updateAccount(String nickname, int birthYear) {
		new Request("account/update", AccountResponse.class, null, "user_id", String.valueOf(session.getUserId()),
				"nickname", nickname, "birth_year", String.valueOf(birthYear)) {
			@Override
			void onReply(Object reply) {
				storeSession((AccountResponse) reply);
			}
		}.send();
	}

	public void getRounds(int userId, String lang) {
		new Request("rounds", RoundsResponse.class, null, "user_id", String.valueOf(userId), "lang", lang) {
			@Override
			void onReply(Object reply) {
				RoundsResponse response = (RoundsResponse) reply;
				for (UserRound round : response.rounds)
					round.persist();
				new RoundMessageDAO().insertMessages(response.messages);
			}
		}.send();
	}

	/** @param filter month, year or all */
	public void getWall(String filter, int roundId) {
		new Request("wall", WallResponse.class, null, "filter", filter, "round_id", String.valueOf(roundId)).send();
	}

	/** Reports a completed or given-up round of the session's user; once received, it is marked sent. */
	public void roundFinished(final UserRound ur) {
		RoundResult result = new RoundResult();
		result.dateStarted = String.valueOf(ur.getDateStartedTstamp());
		result.dateCompleted = String.valueOf(ur.getDateCompletedTstamp());
		result.totalErrorCount = ur.getUserTotalErrorCount();
		result.state = ur.getState().getNumericType();
		new Request("result", null, result, "user_id", String.valueOf(session.getUserId()),
				"round_id", String.valueOf(ur.getRoundId())) {
			@Override
			void onReply(Object reply) {
				ur.persistDateServerSentTstamp();
			}
		}.send();
	}

	private void storeSession(AccountResponse account) {
		session.createSession(account.email, account.userId, account.nickname, account.birthYear);
	}

	/** Stores the session, opens the rounds list and closes the login screen. */
	private void openAccount(AccountResponse account) {
		storeSession(account);
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		((Activity) context).finish();
	}

	/** One request; the result is the reply read as replyType (none when null) or the failure. */
	private class Request extends AsyncTask<Void, Void, Object> {

		private String path;
		private Class<?> replyType;
		private Object body;
		private String[] params;
		private ProgressDialog progress;

		/** @param params names and values in turn; a null value is not sent */
		Request(String path, Class<?> replyType, Object body, String... params) {
			this.path = path;
			this.replyType = replyType;
			this.body = body;
			this.params = params;
		}

		void onReply(Object reply) {
		}

		void send() {
			if (showProgress)
				progress = ProgressDialog.show(context, null, null, true);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		protected Object doInBackground(Void... none) {
			try {
				StringBuilder url = new StringBuilder(App.URL_SERVER).append(path).append('?');
				for (int i = 0; i < params.length; i += 2) {
					if (params[i + 1] != null)
						url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
				}
				HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
				connection.setDoOutput(true);
				if (body != null)
					new Persister().write(body, connection.getOutputStream());
				connection.getOutputStream().close();
				boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
				String reply = read(ok ? connection.getInputStream() : connection.getErrorStream());
				if (!ok)
					return new IOException(reply);
				return replyType == null ? reply : new Persister().read(replyType, reply, false);
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// the screen may already be closed, as StepActivity is after reporting a round
			if (progress != null && !((Activity) context).isFinishing())
				progress.dismiss();
			if (result instanceof Exception) {
				Toast.makeText(context, ((Exception) result).getMessage(), Toast.LENGTH_LONG).show();
			} else {
				onReply(result);
				if (listener != null)
					listener.onChange(result);
			}
		}

		private String read(InputStream in) throws IOException {
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String text = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return text;
		}
	}
}
