package com.belnetia.teamin.bean;

/**
 * The task summary a chat header shows (CommunicationTextView.setTask).
 */
public class CommunicationTask {
}
