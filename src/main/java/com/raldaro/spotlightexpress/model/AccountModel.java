/*
 * Process-wide singleton holding the known user list, the current user and a logged-in flag.
 * loadUsers reads a JSON user list from a stored file and picks as current the user whose name
 * matches a saved preference. If the flag is still false after that, the list is emptied. addUser
 * skips names already present, and removeUser deletes the first match. getUsers returns the live
 * internal list, so changes made through it change this model.
 */
package com.raldaro.spotlightexpress.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.raldaro.spotlightexpress.http.utils.JsonParser;
import com.raldaro.spotlightexpress.util.FileStorage;
import com.raldaro.spotlightexpress.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class AccountModel {

  private static AccountModel accountModel = new AccountModel();
  private final static String TAG = "AccountModel";

  private UserInfo _currentUser = new UserInfo();
  private List<UserInfo> _users = new ArrayList<UserInfo>();
  private boolean _isLoggedIn = false;

  private boolean hasUser(String userName) {
    for (UserInfo user : _users) {
      if (user.getUserName().equals(userName)) {
        return true;
      }
    }
    return false;
  }

  public static AccountModel getInstance() {
    return accountModel;
  }

  public void addUser(UserInfo user) {
    if (!hasUser(user.getUserName())) {
      _users.add(user);
    }
  }

  public UserInfo getCurrentUser() {
    return _currentUser;
  }

  public List<UserInfo> getUsers() {
    return _users;
  }

  public void loadUsers(Context context) {

    PreferenceStore pref = PreferenceStore.getInstance(context, "SpotlightFrefsFile");
    String accountJson = FileStorage.readFile(context, "account.txt");
    if (null != accountJson && accountJson.trim().length() > 0) {

      java.lang.reflect.Type listType = new TypeToken<List<UserInfo>>() {
      }.getType();
      // The TypeToken keeps the List<UserInfo> element type, so Gson builds UserInfo objects
      // rather than generic maps.
      List<UserInfo> users = JsonParser.fromJson(accountJson, listType);
      if (users != null && users.size() > 0) {
        _users.addAll(users);
      }
      String currentAccount = pref.getString("current_account");
      Log.d(TAG, "Current account: " + currentAccount);
      if (currentAccount != null && users != null) {
        for (UserInfo userInfo : users) {
          // The loop does not break, so if several stored users share the name, the last one
          // becomes current.
          if (currentAccount.equals(userInfo.getUserName())) {
            _currentUser = userInfo;
            _isLoggedIn = true;
          }
        }
      }

      if (!_isLoggedIn) {
        // no stored account matches the current one
        _users.clear();
      }
    }
  }

  public boolean isCurrentUser(UserInfo user) {
    if (user.getUserName() == null) {
      // A null name counts as current only when the current user's name is also null.
      return (_currentUser.getUserName() == null);
    }
    return user.getUserName().equals(_currentUser.getUserName());
  }

  public boolean isLoggedIn() {
    return _isLoggedIn;
  }

  public void removeUser(String userName) {
    for (UserInfo user : _users) {
      if (user.getUserName().equals(userName)) {
        // Breaking right after the removal stops the for-each from advancing its iterator over a
        // modified list, which would throw ConcurrentModificationException.
        _users.remove(user);
        break;
      }
    }
  }

  public void setLoggedIn(boolean loggedIn) {
    this._isLoggedIn = loggedIn;
  }

  public void setCurrentUser(UserInfo userInfo) {
    _currentUser = userInfo;
  }
}
