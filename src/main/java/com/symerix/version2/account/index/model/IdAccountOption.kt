/*
 * Identifies account menu entries; CHAT and TICKETS rows are found by it.
 */
package com.symerix.version2.account.index.model

enum class IdAccountOption {
    CHAT,
    REFERRALS,
    VIPCARD,
    ORDERS,
    REVIEWS,
    TICKETS,
    SETTINGS,
    COUNTRY,
    COMPANY,
    ALERTS
}
