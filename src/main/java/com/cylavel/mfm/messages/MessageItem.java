/*
 * Plain record of one message's fields: a folder record, a timestamp, text parts and boxed flags
 * that may be null.
 */
package com.cylavel.mfm.messages;

import com.cylavel.mfm.ServerRecord;

public class MessageItem
{
    public Long id;
    public Boolean deleted;
    public Boolean starred;
    public Boolean flagged;
    public String forwardable;
    public ServerRecord folder;
    public Long timestamp;
    public String subject;
    public String from;
    public String repliable;
    public String body;
    public Boolean read;
}
