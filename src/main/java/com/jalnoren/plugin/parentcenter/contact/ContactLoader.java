/*
 * Fetches the contact list once and keeps it in a static field shared across the process.
 * loadContacts calls the listener at once when the list is already held. Otherwise it requests the
 * list on an IO thread and calls the listener on the main thread after a successful response. The
 * getters read the first three entries.
 */
package com.jalnoren.plugin.parentcenter.contact;

import android.view.View;

import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.parentcenter.api.ParentCenterApi;
import com.jalnoren.plugin.parentcenter.bean.ContactBean;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactLoader {
    public static List<ContactBean> contacts;

    /**
     * The listener always receives a null view. On an error, or a response that fails or has null
     * data, the listener is never called and contacts stays null, so the next call requests again.
     */
    public static void loadContacts(final View.OnClickListener listener) {
        if (contacts != null) {
            listener.onClick(null);
            return;
        }

        Observable<BaseRespBean<List<ContactBean>>> observable = ParentCenterApi.get().getContacts();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseRespBean<List<ContactBean>>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        
                    }

                    @Override
                    public void onNext(BaseRespBean<List<ContactBean>> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(BaseRespBean<List<ContactBean>> response) {
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            contacts = response.getData();
                            listener.onClick(null);
                        }
                    }
                });
    }

    /**
     * Each getter returns null rather than throwing when the list is absent or too short; for
     * example, a two-item list gives null from getThirdContact.
     */
    public static ContactBean getFirstContact() {
        return contacts != null && contacts.size() > 0 ? contacts.get(0) : null;
    }

    public static ContactBean getSecondContact() {
        return contacts != null && contacts.size() > 1 ? contacts.get(1) : null;
    }

    public static ContactBean getThirdContact() {
        return contacts != null && contacts.size() > 2 ? contacts.get(2) : null;
    }
}
