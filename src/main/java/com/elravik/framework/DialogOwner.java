package com.elravik.framework;

// 对话框的所有者
class DialogOwner {
}
