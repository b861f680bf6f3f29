package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import java.util.ArrayList;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

public class AuthCriteria {
    public ArrayList<MatchCriteria> criteria;

    public AuthCriteria() {
        criteria = new ArrayList<MatchCriteria>();
    }

    /**
     * Keeps the caller's list itself, not a copy, so changes made through either side show in the
     * other.
     */
    public AuthCriteria(ArrayList<MatchCriteria> criteria) {
        this.criteria = criteria;
    }

    public AuthCriteria(MatchCriteria[] criteria) {
        this.criteria = new ArrayList<MatchCriteria>();
        for (MatchCriteria authPolicy: criteria) {
            this.criteria.add(authPolicy);
        }
    }

    /**
     * json 문자열을 현재 객체로 변환
     *
     * @param json json 문자열
     * @return 객체
     */
    public static AuthCriteria fromJSON(String json) {
        // The JSON form is a bare array of MatchCriteria, not an object with a criteria field.
        // toJSON writes the same array form, so the two round-trip.
        MatchCriteria[] criteria = Util.gson.fromJson(json, MatchCriteria[].class);

        return new AuthCriteria(criteria);
    }

    /**
     * 현재 객체에 MatchCriteria 객체 추가
     *
     * @param authPolicy 추가할 정책 객체
     */
    public void addMatchCriteria(MatchCriteria authPolicy) {
        criteria.add(authPolicy);
    }

    /**
     * 현재 객체에 포함된 MatchCriteria 객체 리스트 리턴
     *
     * @return MatchCriteria 객체 리스트
     */
    public ArrayList<MatchCriteria> getAuthCriteria() {
        return criteria;
    }

    public MatchCriteria getMatchCriteria(int idx) {
        return criteria.get(idx);
    }

    /**
     * 현재 객체에 포함된 MatchCriteria 객체 리스트 정보가 비어있는지 여부를 리턴
     *
     * @return 비었는지 안비었는지 여부
     */
    public boolean isEmpty() {
        return criteria.isEmpty();
    }

    /**
     * AuthCriteria 에 특정 MatchCriteria 항목 제거
     *
     * @param authPolicy 제거할 정책 객체
     */
    public void removeAuthPolicy(MatchCriteria authPolicy) {
        // Removes the first element that MatchCriteria.equals matches. If none matches, the list
        // is unchanged.
        criteria.remove(authPolicy);
    }

    /**
     * 현재 객체에 포함된 MatchCriteria 객체 리스트 사이즈 리턴
     *
     * @return 객체 리스트 사이즈
     */
    public int size() {
        return criteria.size();
    }

    /**
     * 현재 객체에 포함된 MatchCriteria 객체 리스트를 객체 배열로 변환
     *
     * @return 객체 배열
     */
    public MatchCriteria[] toArray() {
        return criteria
                .toArray(new MatchCriteria[criteria.size()]);
    }

    /**
     * 현재 객체를 json 문자열로 변환
     *
     * @return json 문자열
     */
    public String toJSON() {
        MatchCriteria[] c = this.toArray();
        return Util.gson.toJson(c);
    }
}
