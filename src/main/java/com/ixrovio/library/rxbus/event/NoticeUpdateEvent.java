/*
 * An immutable bus event that wraps the NoticeBean it is given and returns the same reference.
 */
package com.ixrovio.library.rxbus.event;

import com.ixrovio.library.model.NoticeBean;

/**
 * New notice counts arrived.
 */
public class NoticeUpdateEvent {

    private final NoticeBean noticeBean;

    public NoticeUpdateEvent(NoticeBean noticeBean) {
        this.noticeBean = noticeBean;
    }

    public NoticeBean getNoticeBean() {
        return noticeBean;
    }
}
