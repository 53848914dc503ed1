package com.pelsavia.imsdk.netty.model.call;

/** A group call's state as one of the two call paths reports it. */
public interface ICallEvent {
}
