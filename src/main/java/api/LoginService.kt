package api

/**
 * 登录接口（登录请求走 [LinkDao.updateProfile]）；当前无调用方法
 */
interface LoginService
