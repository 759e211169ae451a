package com.ralvalor;

public interface PurchaseResultListener {

    // Payment completed successfully
    void onSuccess();

    // User canceled payment process
    void onCancel();

    // Error while proccesing payment
    void onError(int error);
}
