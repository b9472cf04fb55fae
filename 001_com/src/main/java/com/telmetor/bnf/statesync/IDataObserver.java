package com.telmetor.bnf.statesync;

/**
 * 所有需要使用异步操作的ViewGroup都需要实现该接口
 */
public interface IDataObserver {

    /**
     * 当前数据发生变化时需要操作
     */
    void stateUpdate();
}
