/*
 * Sign-in reply: message text and an int status that reads 0 when absent.
 */
package com.lantelor.xiaozaokjmain.api.score.dto;

public class ScoreSign {
    private String message;
    private int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
