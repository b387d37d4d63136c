package com.dorsabex;

/** The player that servicePlayer binds out. */
interface IPlayer {
    void play();
    void pause();
    void stop();
    int getDuration();
    int getCurrentTime();
    void setCurrent(int cur);
    boolean isPlaying();
    String getUrl();
    void prepare(String url);
    void newPlayer();
}
