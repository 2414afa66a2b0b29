package com.jalnoren.aiolos.data;

/**
 * “parent”（家长中心）模块的计时记录
 */
public class ParentModuleRecord extends ModuleRecord {
}
