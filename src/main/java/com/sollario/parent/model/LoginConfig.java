package com.sollario.parent.model;

/**
 * 登录配置（LoginActivity 只声明了该类型的字段，未使用任何成员）
 */
public class LoginConfig {

}
