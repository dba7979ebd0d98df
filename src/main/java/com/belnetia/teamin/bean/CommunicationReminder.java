package com.belnetia.teamin.bean;

/**
 * The memo summary a chat header shows (CommunicationTextView.setReminder).
 */
public class CommunicationReminder {
}
