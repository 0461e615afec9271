// Stand-in for the Play billing service (not rebuilt here): every purchase answers unpaid.
// Only a test's own call may set paidForTest.
package billing

object BillingStandIn {
    var paidForTest = false

    fun purchase(productId: String, onResult: (paid: Boolean) -> Unit) {
        onResult(paidForTest)
    }
}
